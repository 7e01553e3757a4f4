package lib.android.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import lib.android.entity.MainHandler;
import lib.common.model.Singletons;

/**
 * Keeps a submit button in step with the inputs it needs: the button is valid only while every
 * input has text. Subclasses show the state in changeButtonState, which runs after each change of
 * an input.
 */
public abstract class SubmitButtonStateAgent implements TextWatcher {

    private final EditText[] inputs;

    public SubmitButtonStateAgent(EditText... inputs) {
        this.inputs = inputs;
        for (EditText input : inputs) {
            input.addTextChangedListener(this);
        }
        // Subclasses set up their button after this constructor, so the first state is shown
        // from the main thread's queue.
        Singletons.get(MainHandler.class).post(new Runnable() {

            @Override
            public void run() {
                changeButtonState(isEnable());
            }
        });
    }

    /**
     * Whether every input has text now.
     */
    public boolean isEnable() {
        for (EditText input : inputs) {
            if (input.length() == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the button as usable or not.
     */
    protected abstract void changeButtonState(boolean isValid);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        changeButtonState(isEnable());
    }
}
