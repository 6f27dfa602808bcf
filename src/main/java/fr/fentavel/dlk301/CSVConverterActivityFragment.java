/*
 * Fragment that shows the fragment_csvconverter layout and has no behaviour of its own.
 */
package fr.fentavel.dlk301;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * A placeholder fragment containing a simple view.
 */
public class CSVConverterActivityFragment extends Fragment {

    public CSVConverterActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the container only supplies layout parameters; the
        // fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.fragment_csvconverter, container, false);
    }

}
