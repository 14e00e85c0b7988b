/*
 * Shows the signed-in employee's code and name and signs them out when the button is pressed. Each
 * resume swaps in a new placeholder fragment, fills the fields from SessionManager and hides the
 * action bar. onClickSignOut holds the EnvoyDatabase lock while it moves the session to
 * SIGNED_OFF, clears the active employee and removes the stored target name and code, then opens
 * FullscreenActivity.
 */
package com.quamevel.envoywymap;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quamevel.envoy.model.Employee;
import com.quamevel.envoywymap.storage.EnvoyDatabase;

public class SignoutActivity extends Activity {
     Button signOutButton;
	private TextView signOutEmployeeCode;
	private TextView signOutEmployeeName;

	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setContentView(R.layout.note3_activity_signout);
	}

	protected void onResume() {
		super.onResume();
		Log.i("SIGN OUT", "Sign out");
		// Replacing rather than adding keeps one fragment in the container however many times the
		// activity resumes.
		getFragmentManager().beginTransaction()
				.replace(R.id.container, new PlaceholderFragment())
				.commit();

		setSignOutScreenFields();

		final ActionBar actionBar = getActionBar();
		if (actionBar != null)
			actionBar.hide();
	}

	private void setSignOutScreenFields() {
		// Needs an active employee. After sign out it is null, so the fields are left as they are.
		Employee activeEmployee = SessionManager.getInstance().getActiveEmployee();
		if (activeEmployee == null)
			return;

		this.signOutEmployeeCode = (TextView) this.findViewById(R.id.sign_out_driver_code);
		this.signOutEmployeeCode.setText(activeEmployee.getCode());

		this.signOutEmployeeName = (TextView) this.findViewById(R.id.employee_name_text_view);
		this.signOutEmployeeName.setText(activeEmployee.getName());
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.signout, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings item is consumed and does nothing.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onClickSignOut(View view)
	{
		// Paired with release in the finally block, so the database is freed even if the state
		// change throws.
		SQLiteDatabase database = EnvoyDatabase.lock();

		try
		{
			Log.i("SIGN OUT", "Sign out");
			SessionManager.getInstance().setCurrentSessionState(database, SessionManager.SESSION_SIGNED_OFF, this);
			// Cleared after the session is finished, so the next sign-on starts without an
			// employee until one is set again.
			SessionManager.getInstance().setActiveEmployee(null);

			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor = preferences.edit();
			// Putting null removes these keys, and apply writes the change without waiting for the
			// disk.
			editor.putString("target_name", null);
			editor.putString("target_code", null);
			editor.apply();
			Log.i("Committed", "Sign out");
		}
		finally
		{
			EnvoyDatabase.release();
		}

		// Started only after the lock is released; this activity is not finished, so it stays on
		// the back stack.
		Intent intent = new Intent(this, FullscreenActivity.class);
		startActivity(intent);
	}

	public static class PlaceholderFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_signout, container, false);
			return rootView;
		}
	}

}
