/*
 * Shows a dialog with a microphone button and runs the platform speech recognizer, passing
 * recognized phrases back through a listener. The constructor creates the recognizer and builds
 * the dialog once. startRecordingSpeech begins listening and shows the dialog. The recognizer's
 * callbacks then start and stop the ripple, re-enable the button on error and close the dialog on
 * results. Dismissing the dialog cancels any listening still running, and destroy releases the
 * recognizer.
 */
package com.dranevex.calllogs.utils;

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

import com.dranevex.calllogs.R;
import com.dranevex.callmanage.shaperipplelibrary.ShapeRipple;

import java.util.ArrayList;

public class SpeechInputManager implements RecognitionListener {

    private Activity activity;
    private SpeechRecognizer mSpeechRecognizer;
    private AlertDialog speechRecognitionAlert;
    private FloatingActionButton speechRecoFab;
    private TextView txtHint;
    private ShapeRipple shapeRipple;
    private SpeechResultListener speechResultListener;

    public SpeechInputManager(Activity activity) {
        this.activity = activity;
        // The listener is attached before any listening starts, so no callback is missed.
        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(activity);
        mSpeechRecognizer.setRecognitionListener(this);
        initVoiceRecognitionAlert();
    }

    public void initVoiceRecognitionAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.speech_recoginzer_dialog_layout, null, false);
        builder.setView(dialogLayout);
        speechRecoFab = dialogLayout.findViewById(R.id.speechRecoFab);
        shapeRipple = dialogLayout.findViewById(R.id.shapeRipple);
        txtHint = dialogLayout.findViewById(R.id.txtHint);

        shapeRipple.setRippleColor(Color.rgb(38, 166, 154));

        // The button is disabled whenever listening starts, so in practice a tap only begins a new
        // session after onError has enabled it again.
        speechRecoFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtHint.setText("Speak now");
                startRecordingSpeech();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Closing the dialog by any route, including the dismiss after results, stops the
                // recognizer; an exception here is only logged.
                try {
                    mSpeechRecognizer.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        speechRecognitionAlert = builder.create();
    }

    /**
     * The isShowing checks keep repeated calls from showing the dialog twice or dismissing a
     * hidden one.
     */
    private void showSpeechRecoDialog() {
        if (speechRecognitionAlert != null && !speechRecognitionAlert.isShowing())
            speechRecognitionAlert.show();
    }

    private void dismissSpeechRecoDialog() {
        if (speechRecognitionAlert != null && speechRecognitionAlert.isShowing())
            speechRecognitionAlert.dismiss();
    }

    public void startRecordingSpeech() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                activity.getPackageName());

        mSpeechRecognizer.startListening(intent);

        if (speechRecoFab != null) {
            // Disabled before the dialog appears, so the user cannot start a second session while
            // one is running.
            speechRecoFab.setEnabled(false);
        }
        showSpeechRecoDialog();
    }

    @Override
    public void onReadyForSpeech(Bundle bundle) {

    }

    @Override
    public void onBeginningOfSpeech() {
        System.out.println(">>>> speech onBeginningOfSpeech");
        if (shapeRipple != null)
            shapeRipple.startRipple();
    }

    @Override
    public void onRmsChanged(float v) {

    }

    @Override
    public void onBufferReceived(byte[] bytes) {
        System.out.println(">>>> speech onBufferReceived::" + new String(bytes));
    }

    @Override
    public void onEndOfSpeech() {
        System.out.println(">>>> speech onEndOfSpeech::");
        if (shapeRipple != null)
            shapeRipple.stopRipple();
    }

    @Override
    public void onError(int i) {
        System.out.println(">>>> speech onError::" + i);
        // The int is one of the recognizer's error codes; re-enabling the button with a retry hint
        // lets the user start again without closing the dialog.
        if (speechRecoFab != null) {
            txtHint.setText("Tap to try again");
            speechRecoFab.setEnabled(true);
        }
    }

    @Override
    public void onResults(Bundle bundle) {
        // Holds the candidate phrases the recognizer returned, and is null if the bundle has no
        // such entry; the listener receives it as is.
        ArrayList<String> data = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        System.out.println(">>>> speech onResults::" + data);
        // The dialog closes before the listener runs, so its dismiss handler cancels the
        // recognizer first.
        dismissSpeechRecoDialog();
        if (speechResultListener != null) {
            speechResultListener.onResult(data);
        }
    }

    @Override
    public void onPartialResults(Bundle bundle) {

    }

    @Override
    public void onEvent(int i, Bundle bundle) {

    }

    public void setSpeechResultListener(SpeechResultListener speechResultListener) {
        // Holds a single listener; a new one replaces the old, and with null results still close
        // the dialog but go nowhere.
        this.speechResultListener = speechResultListener;
    }

    /**
     * Releases the recognizer and its service connection; the owner calls this when it is done
     * with the manager, at the latest when it is destroyed.
     */
    public void destroy() {
        mSpeechRecognizer.destroy();
    }

    public interface SpeechResultListener {
        void onResult(ArrayList<String> data);
    }
}
