/*
 * Builds the Activation tab: the host number line follows the saved activation details, and the
 * button turns the typed address into a URL and starts a background fetch whose result goes to the
 * hosting activity. A malformed address only shows a toast.
 */
package com.quamevel.envoywymap;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quamevel.envoy.activation.ActivationDetails;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The Activation tab: shows the terminal's host number, and fetches the activation document from the address the
 * user gives. The hosting activity finishes the activation when the document arrives.
 */
public class ActivationFragment extends Fragment {

    public static ActivationFragment newInstance(Context context, int sectionNumber) {
        return new ActivationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activation_fragment, container, false);

        // Null details select "Not Activated"; otherwise host number 12, for example, shows as
        // "Terminal 12".
        ActivationDetails details = ActivationDetails.load(getActivity());
        ((TextView) view.findViewById(R.id.activation_host_number)).setText(
                details == null ? "Not Activated" : String.format("Terminal %s", details.getTerminal().getHostNumber()));

        final EditText address = (EditText) view.findViewById(R.id.activation_address);
        view.findViewById(R.id.activate_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The hosting activity must implement FetchUrlHandler, or this cast throws
                    // ClassCastException on click; the fetched document goes to that activity, not
                    // to this fragment.
                    new FetchUrlTask(new URL(address.getText().toString()), (FetchUrlHandler) getActivity()).execute();
                } catch (MalformedURLException e) {
                    Toast.makeText(getActivity(), getResources().getText(R.string.activation_failed), Toast.LENGTH_LONG).show();
                }
            }
        });
        return view;
    }
}
