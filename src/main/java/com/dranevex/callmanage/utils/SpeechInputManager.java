/*
 * Runs one speech-recognition round from a dialog. startRecordingSpeech starts the platform
 * recognizer, disables the microphone button and shows the dialog, and the recognizer then reports
 * back through the RecognitionListener methods on this object. Start and end of speech turn the
 * ripple on and off, and an error re-enables the button with a retry hint. Results close the
 * dialog and go to the registered SpeechResultListener. Any dismissal of the dialog cancels the
 * recognizer.
 */
package com.dranevex.callmanage.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dranevex.callmanage.R;
import com.dranevex.callmanage.shaperipplelibrary.ShapeRipple;

import java.util.ArrayList;

public class SpeechInputManager implements RecognitionListener {

    public interface SpeechResultListener {
        void onResult(ArrayList<String> resultsArrList);
    }

    private Activity activity;
    private AlertDialog speechRecognitionAlert;
    private FloatingActionButton speechRecoFab;
    private ShapeRipple shapeRipple;
    private TextView txtHint;
    private SpeechResultListener speechResultListener;

    private SpeechRecognizer mSpeechRecognizer;

    /**
     * The recognizer is created only here and reused for every round, so nothing can be started
     * after destroy has released it.
     */
    public SpeechInputManager(Activity act) {
        this.activity = act;
        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(activity);
        mSpeechRecognizer.setRecognitionListener(this);
        initVoiceRecognitionAlert();
    }

    public void initVoiceRecognitionAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The dialog is built once with its button, ripple and hint, and later show and dismiss
        // calls reuse these same views.
        View customView = LayoutInflater.from(activity).inflate(R.layout.speech_recoginzer_dialog_layout, null, false);
        builder.setView(customView);

        speechRecoFab = (FloatingActionButton) customView.findViewById(R.id.speechRecoFab);
        shapeRipple = (ShapeRipple) customView.findViewById(R.id.shapeRipple);
        txtHint = (TextView) customView.findViewById(R.id.txtHint);

        int color = Color.rgb(38, 166, 154);
        shapeRipple.setRippleColor(color);

        // Tapping the button starts a fresh round from inside the dialog, which is how a user
        // retries after onError has re-enabled it.
        speechRecoFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtHint.setText("Speak now");
                startRecordingSpeech();
            }
        });
        // Dismissal, whether from onResults or from the user closing the dialog, cancels listening
        // so recognition stops along with the dialog. An exception from cancel is printed and
        // ignored.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    mSpeechRecognizer.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        speechRecognitionAlert = builder.create();
    }

    private void showSpeechRecoDialog() {
        // The guard means a retry from the button, which calls show while the dialog is already
        // up, does nothing extra.
        if (speechRecognitionAlert != null && !speechRecognitionAlert.isShowing()) {
            speechRecognitionAlert.show();
        }
    }

    private void dismissSpeechRecoDialog() {
        if (speechRecognitionAlert != null && speechRecognitionAlert.isShowing()) {
            speechRecognitionAlert.dismiss();
        }
    }

    public void startRecordingSpeech() {
        Intent recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                activity.getPackageName());

        // The button stays disabled while listening so it cannot start a second round on the same
        // recognizer; only onError turns it back on.
        mSpeechRecognizer.startListening(recognizerIntent);
        if (speechRecoFab != null) {
            speechRecoFab.setEnabled(false);
        }
        showSpeechRecoDialog();
    }

    @Override
    public void onBeginningOfSpeech() {
        System.out.println(">>>> speech onBeginningOfSpeech");
        if (shapeRipple != null) {
            shapeRipple.startRipple();
        }
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
        System.out.println(">>>> speech onBufferReceived::" + new String(buffer));
    }

    @Override
    public void onEndOfSpeech() {
        System.out.println(">>>> speech onEndOfSpeech::");
        if (shapeRipple != null) {
            shapeRipple.stopRipple();
        }
    }

    /**
     * An error such as no match or a timeout leaves the dialog open with a retry hint rather than
     * closing it.
     */
    @Override
    public void onError(int error) {
        System.out.println(">>>> speech onError::" + error);
        if (speechRecoFab != null) {
            txtHint.setText("Tap to try again");
            speechRecoFab.setEnabled(true);
        }
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onResults(Bundle results) {

        // getStringArrayList returns null when the bundle lacks the key, and that null is passed
        // to the listener unchanged.
        ArrayList<String> resultsArrList = results
                .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

        System.out.println(">>>> speech onResults::" + resultsArrList);
        // Closing the dialog also cancels the recognizer through the dismiss listener, before the
        // results are handed on.
        dismissSpeechRecoDialog();
        if (speechResultListener != null) {
            speechResultListener.onResult(resultsArrList);
        }
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    /**
     * Only one listener is kept: setting another replaces it, and null stops delivery.
     */
    public void setSpeechResultListener(SpeechResultListener speechResultListener) {
        this.speechResultListener = speechResultListener;
    }

    /**
     * Releases the recognizer and its service connection; the owner calls this when it is done
     * with the manager, at the latest when it is destroyed.
     */
    public void destroy() {
        mSpeechRecognizer.destroy();
    }
}
