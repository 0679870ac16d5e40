/*
 * Shows a date picker set to today and writes the picked date into the host activity's EditText
 * whose id is kept in the fragment arguments, which survive the framework rebuilding the fragment
 * through the empty constructor.
 */
package pro.torvolia.project.ads;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;

@SuppressLint("ValidFragment")
public class DateDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public DateDialog() {
    }

    public DateDialog(View view) {
        Bundle args = new Bundle();
        args.putInt("view", view.getId());
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        EditText txtdate = (EditText) getActivity().findViewById(getArguments().getInt("view"));
        // Picker months count from 0, so 2026, 11, 24 gives "2026-12-24"; nothing is zero-padded.
        txtdate.setText(year + "-" + (month + 1) + "-" + day);
    }
}
