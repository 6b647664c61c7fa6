/*
 * Keeps a numeric text field at or below a limit after each edit, moves the cursor to the end and
 * tells an optional listener that the time changed.
 */
package bd.timefactory.android.timemute.helper;

import android.text.Editable;
import android.widget.EditText;

public class TimeInputTextWatcher extends TextChangedWatcher {

    private EditText        destEditText;
	private EditText		nextEditText;
	private IChangedTime	timeChangeListener;

	public int	limit;

	public TimeInputTextWatcher(EditText srcEditText,	int limit, IChangedTime listener) {
        this(srcEditText, null, limit, listener);
    }

	public TimeInputTextWatcher(EditText srcEditText,	EditText nextEditText, int limit, IChangedTime listener) {
		this.destEditText	= srcEditText;
		this.nextEditText	= nextEditText;
		this.limit			= limit;
		this.timeChangeListener	= listener;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
        if(s.length() > 0) {
            // Expects digits only; any other text makes parseInt throw.
            int input = Integer.parseInt(s.toString());

            if(input > limit) {
                // Clamps to the limit, e.g. with a limit of 59 an input of 75 becomes "59".
                destEditText.setText(""+ limit);

                if(nextEditText != null) {
                    nextEditText.setFocusable(true);
                }
            }
            // Puts the cursor back at the end, since setText moves it to the start.
            destEditText.setSelection(destEditText.length());

            if(timeChangeListener != null)
                timeChangeListener.changeTime();
        }
    }

	public interface IChangedTime {
		void changeTime();
	}
}
