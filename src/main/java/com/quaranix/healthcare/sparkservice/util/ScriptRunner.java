/*
 * Turns an array of text lines into a list of Waiter steps, then runs those steps in order against
 * one AudioControl. parseScript must be called before runSteps because it is what creates the step
 * list. runSteps calls each step's waitComplete, stops audio if a step reports failure, and always
 * leaves the control's state at IDLE.
 */
package com.quaranix.healthcare.sparkservice.util;

import android.util.Log;

import java.util.ArrayList;

// Parses and runs a simple audio script made of lines such as:
//
// Off
// Tone <level>
// Delay <duration>

class ScriptRunner {
    /**
     * Waiter objects in script order. Each parseScript call replaces it, so steps
     * from an earlier script are dropped.
     */
    private ArrayList<Waiter> steps;
    final AudioControl audioControl;

    ScriptRunner(AudioControl audioEngine) {
        audioControl = audioEngine;
    }

    public boolean runSteps() {
        boolean completed = true;
        // An empty step list leaves completed true, so an empty script counts as finished.
        for(int i = 0; i < steps.size(); i++) {
            Waiter waiter = steps.get(i);
            completed = waiter.waitComplete();
            Log.i("AudioEngine",waiter.toString());
            // The first step that returns false ends the run, and later steps never execute.
            if(!completed) {
                audioControl.stopAudio();
                break;
            }
        }
        // Reached on both the normal path and the early-exit path.
        audioControl.state = AudioState.IDLE;
        return completed;
    }

    public boolean parseScript(String[] script) {
        steps = new ArrayList<>();
        boolean parsed = true;
        for(int i = 0; i < script.length; i++) {
            String current = script[i];
            Log.i("AudioEngine", current);
            // Splitting on a single space means "Tone  5" gives an empty second token, so parseInt
            // throws and the result becomes false. A line with a leading space gets an empty
            // keyword and is reported as unknown.
            String[] tokens = current.split(" ");
            //off
            if(tokens[0].trim().equals("Off")) {
                steps.add(new OffStep(audioControl));
            } else
                //tone
            if(tokens[0].trim().equals("Tone")) {
                try {
                    if(tokens.length > 1) {
                        int frequency = Integer.parseInt(tokens[1].trim());
                        steps.add(new ToneStep(audioControl, frequency));
                    } else {
                        // A missing argument is only logged: the line adds no step and parsed
                        // stays true, as it does for an unknown keyword.
                        Log.e("ScriptRunning", "Tone no argument");
                    }
                } catch (NumberFormatException nfe) {
                    Log.e("ScriptRunning", nfe.toString());
                    parsed = false;
                }
            } else
                //delay
            if(tokens[0].trim().equals("Delay")) {
                try {
                    if (tokens.length > 1) {
                        int duration = Integer.parseInt(tokens[1].trim());
                        steps.add(new DelayWaiter(audioControl, duration));
                    } else {
                        Log.e("ScriptRunning", "Delay No Argument");
                    }
                } catch (NumberFormatException nfe) {
                    Log.e("ScriptRunning", nfe.toString());
                    parsed = false;
                }
            } else {
                Log.e("ScriptRunning", "Unknown Keyword " + tokens[0]);
            }
        }
        return parsed;
    }
}
