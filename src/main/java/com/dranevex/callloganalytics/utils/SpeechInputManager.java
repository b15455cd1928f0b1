/*
 * Runs a speech-to-text prompt in a dialog and passes the recognized phrases to a listener. The
 * constructor creates the recognizer, registers itself for its callbacks and builds the dialog.
 * startRecordingSpeech then starts listening, disables the mic button and shows the dialog. The
 * callbacks animate the ripple while speech is heard, re-enable the button with a retry hint on
 * error, and on results close the dialog and hand the list to the SpeechResultListener. Dismissing
 * the dialog cancels listening, and destroy releases the recognizer.
 */
package com.dranevex.callloganalytics.utils;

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

import com.dranevex.callloganalytics.R;
import com.dranevex.callmanage.shaperipplelibrary.ShapeRipple;

import java.util.ArrayList;

public class SpeechInputManager implements RecognitionListener {

    private SpeechRecognizer mSpeechRecognizer;
    private Activity activity;

    private AlertDialog speechRecognitionAlert;
    private FloatingActionButton speechRecoFab;
    private TextView txtHint;

    /**
     * Optional. If it is unset when results arrive, they are only printed.
     */
    private SpeechResultListener speechResultListener;
    private ShapeRipple shapeRipple;

    public SpeechInputManager(Activity activity) {
        this.activity = activity;
        // One recognizer serves every session of this manager until destroy is called.
        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(activity);
        mSpeechRecognizer.setRecognitionListener(this);
        initVoiceRecognitionAlert();
    }

    /**
     * The constructor calls this. Calling it again builds a new dialog and replaces the view
     * fields, leaving any earlier dialog as it is.
     */
    public void initVoiceRecognitionAlert() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.speech_recoginzer_dialog_layout, null, false);
        alertBuilder.setView(view);

        speechRecoFab = (FloatingActionButton) view.findViewById(R.id.speechRecoFab);
        shapeRipple = view.findViewById(R.id.shapeRipple);
        txtHint = (TextView) view.findViewById(R.id.txtHint);

        shapeRipple.setRippleColor(Color.rgb(38, 166, 154));

        speechRecoFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtHint.setText("Speak now");

                // Starts a new listening session inside the dialog that is already open.
                startRecordingSpeech();
            }
        });

        alertBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                try {
                    // Stops a session still in progress when the user closes the dialog.
                    // Exceptions are printed so the dismissal completes.
                    mSpeechRecognizer.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        speechRecognitionAlert = alertBuilder.create();
    }

    private void showSpeechRecoDialog() {
        if (speechRecognitionAlert != null) {
            // The guard stops a retry tap from showing the open dialog a second time.
            if (!speechRecognitionAlert.isShowing()) {
                speechRecognitionAlert.show();
            }
        }
    }

    private void dismissSpeechRecoDialog() {
        if (speechRecognitionAlert != null) {
            if (speechRecognitionAlert.isShowing()) {
                speechRecognitionAlert.dismiss();
            }
        }
    }

    public void startRecordingSpeech() {
        Intent recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, activity.getPackageName());
        mSpeechRecognizer.startListening(recognizerIntent);
        if (speechRecoFab != null) {
            // Disabled so a second tap cannot restart listening while a session runs. Only onError
            // turns it back on.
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

        if (shapeRipple != null) {
            // The ripple runs only between the detected start and end of speech.
            shapeRipple.startRipple();
        }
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

        if (shapeRipple != null) {
            shapeRipple.stopRipple();
        }
    }

    @Override
    public void onError(int i) {
        System.out.println(">>>> speech onError::" + i);

        // The guard covers the txtHint call too, since both views come from the same dialog
        // layout.
        if (speechRecoFab != null) {
            txtHint.setText("Tap to try again");
            speechRecoFab.setEnabled(true);
        }
    }

    @Override
    public void onResults(Bundle bundle) {
        // Null if the bundle has no results key; the listener receives it unchanged.
        ArrayList<String> result = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        System.out.println(">>>> speech onResults::" + result);
        // The dialog closes even when no listener is set.
        dismissSpeechRecoDialog();
        if (speechResultListener != null) {
            speechResultListener.onResult(result);
        }
    }

    @Override
    public void onPartialResults(Bundle bundle) {
    }

    @Override
    public void onEvent(int i, Bundle bundle) {
    }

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

    public interface SpeechResultListener {
        void onResult(ArrayList<String> result);
    }
}
