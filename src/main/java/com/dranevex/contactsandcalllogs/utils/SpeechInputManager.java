/*
 * Shows a dialog for voice input and runs the platform SpeechRecognizer behind it. The constructor
 * creates the recognizer, registers this object as its listener and builds the dialog without
 * showing it. startRecordingSpeech starts listening, disables the mic button and shows the dialog.
 * The callbacks then start and stop the ripple around speech, re-enable the button with a retry
 * hint on error, and on results close the dialog and hand the candidate strings to the
 * SpeechResultListener. Closing the dialog by any route cancels recognition, and destroy releases
 * the recognizer.
 */
package com.dranevex.contactsandcalllogs.utils;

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

import com.dranevex.contactsandcalllogs.R;
import com.dranevex.callmanage.shaperipplelibrary.ShapeRipple;

import java.util.ArrayList;

public class SpeechInputManager implements RecognitionListener {
    private AlertDialog speechRecognitionAlert;
    private FloatingActionButton speechRecoFab;
    private ShapeRipple shapeRipple;
    private Activity activity;
    private TextView txtHint;
    private SpeechResultListener speechResultListener;
    private SpeechRecognizer mSpeechRecognizer;

    public SpeechInputManager(Activity activity) {
        this.activity = activity;
        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(activity);
        mSpeechRecognizer.setRecognitionListener(this);
        initVoiceRecognitionAlert();
    }

    public void initVoiceRecognitionAlert() {
        AlertDialog.Builder alertDialogBuilder =
                new AlertDialog.Builder(activity);
        // Inflated with no parent because the dialog supplies the window it is placed in.
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.speech_recoginzer_dialog_layout, null, false);
        alertDialogBuilder.setView(dialogView);
        speechRecoFab = dialogView.findViewById(R.id.speechRecoFab);
        shapeRipple = dialogView.findViewById(R.id.shapeRipple);
        txtHint = dialogView.findViewById(R.id.txtHint);
        shapeRipple.setRippleColor(Color.rgb(38, 166, 154));
        // The button is disabled while a session runs, so a tap can only start a new session after
        // onError has re-enabled it.
        speechRecoFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtHint.setText("Speak now");
                startRecordingSpeech();
            }
        });
        // Fires on any dismissal, including the one from onResults, so the recognizer is cancelled
        // whenever the dialog goes away; failures from cancel are only logged.
        alertDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                try {
                    mSpeechRecognizer.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Built once here and reused by every later show.
        speechRecognitionAlert = alertDialogBuilder.create();
    }

    private void showSpeechRecoDialog() {
        // These checks make repeated starts show the dialog only once and make dismissal do
        // nothing when the dialog is already hidden.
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
        // The free-form model suits general speech rather than a fixed grammar, and the package
        // name identifies the caller to the recognition service.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                activity.getPackageName());
        mSpeechRecognizer.startListening(intent);
        // Stays disabled until onError re-enables it.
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
        // Prints the raw audio bytes as text, for logging only.
        System.out.println(">>>> speech onBufferReceived::" + new String(buffer));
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
        // txtHint is looked up together with speechRecoFab in initVoiceRecognitionAlert, so
        // checking the button covers both. The dialog stays open showing the retry hint.
        if (speechRecoFab != null) {
            txtHint.setText("Tap to try again");
            speechRecoFab.setEnabled(true);
        }
    }

    @Override
    public void onEvent(int i, Bundle bundle) {

    }

    @Override
    public void onPartialResults(Bundle bundle) {

    }

    @Override
    public void onReadyForSpeech(Bundle bundle) {

    }

    @Override
    public void onResults(Bundle bundle) {
        // Candidate transcriptions come in the order the recognizer returns them. The list is null
        // if the bundle lacks the key, and that null is passed on to the listener.
        ArrayList<String> strlist =
                bundle
                        .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        System.out.println(">>>> speech onResults::" + strlist);
        // Closing the dialog also runs its dismiss listener, which cancels the finished recognizer
        // session.
        dismissSpeechRecoDialog();
        if (speechResultListener != null) {
            speechResultListener.onResult(strlist);
        }
    }

    @Override
    public void onRmsChanged(float v) {

    }

    /**
     * Replaces any earlier listener; with none set, results are printed and dropped.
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

    /**
     * Implemented by the caller to receive the candidate list from onResults, which may be null.
     */
    public interface SpeechResultListener {
        void onResult(ArrayList<String> speechResults);
    }
}
