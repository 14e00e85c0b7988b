/*
 * The intent extras drive the screen: TrackingIdentifier or JobNumber names it, IsDamageNote picks
 * the title and result flag, and IsImportRun or IsTransferRun picks where the note is stored.
 * PhotographAttacher starts and stops with the activity; the new files it writes are found by
 * comparing the photograph directory before and after, and shown in the grid. The result returns
 * the ConsignmentItemId with a HasDamageReport flag.
 */
package com.quamevel.envoywymap;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.quamevel.envoy.adapter.ImageAdapter;
import com.quamevel.envoy.avance.AllocationControlManager;
import com.quamevel.envoy.avance.AllocationManifestManager;
import com.quamevel.envoy.avance.XmlWriter;
import com.quamevel.envoy.utilities.PhotographAttacher;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A note or damage report, with photographs, for one air waybill of a run or for a point-to-point job. The first
 * tile of the grid takes a photograph; each is saved with its description for transfer. Save stores the note on
 * the air waybill and answers RESULT_OK.
 */
public class DamageReportActivity extends AppCompatActivity
{
	private static final int PHOTOGRAPH_REQUEST = 2;
	private static final int PHOTOGRAPH_WIDTH = 2000;

	private PhotographAttacher _attacher;
	private final ArrayList<String> _photographs = new ArrayList<>();
	private ImageAdapter _imageAdapter;
	private EditText _note;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.damage_report);

		Intent intent = getIntent();
		String trackingIdentifier = intent.getStringExtra("TrackingIdentifier");
		setTitle((intent.getBooleanExtra("IsDamageNote", false) ? "Damage report " : "Note ")
			+ (trackingIdentifier != null ? trackingIdentifier : intent.getStringExtra("JobNumber")));

		_attacher = new PhotographAttacher(this);
		_note = (EditText) findViewById(R.id.damage_report_note);
		_imageAdapter = new ImageAdapter(this, _photographs);
		GridView grid = (GridView) findViewById(R.id.damage_report_photos);
		grid.setAdapter(_imageAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the first tile reacts; taps on photograph tiles do nothing.
				if (position == 0) {
					_attacher.startAttachActivity(PHOTOGRAPH_REQUEST);
				}
			}
		});
		findViewById(R.id.damage_report_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		_attacher.start();
	}

	@Override
	protected void onStop()
	{
		_attacher.stop();
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Results of other requests and cancelled captures are ignored, so no description is
		// written for them.
		if (requestCode != PHOTOGRAPH_REQUEST || resultCode != RESULT_OK) {
			return;
		}

		Intent intent = getIntent();
		// Built when the photograph comes back, so it holds the note as typed at that moment, not
		// as it is at save time.
		XmlWriter description = new XmlWriter("photograph");
		description.addElement("job-number", intent.getStringExtra("JobNumber"));
		description.addElement("allocation-id", intent.getIntExtra("AllocationId", 0));
		if (intent.hasExtra("TrackingIdentifier")) {
			description.addElement("tracking-identifier", intent.getStringExtra("TrackingIdentifier"));
		}
		description.addElement("notes", _note.getText().toString());

		File directory = PhotographAttacher.getDirectory(this);
		// Names taken before the attach call; afterwards a .jpg not among them counts as new, so
		// if a.jpg was there and a.jpg and b.jpg are there now, only b.jpg is added.
		ArrayList<String> before = new ArrayList<>(Arrays.asList(directory.list()));
		if (_attacher.finishAttachActivity(this, description.getDocument(), PHOTOGRAPH_WIDTH)) {
			for (File file : directory.listFiles()) {
				if (file.getName().endsWith(".jpg") && !before.contains(file.getName())) {
					_photographs.add(file.getPath());
				}
			}
			_imageAdapter.notifyDataSetChanged();
		}
	}

	private void save()
	{
		Intent intent = getIntent();
		String note = _note.getText().toString();
		boolean isDamageNote = intent.getBooleanExtra("IsDamageNote", false);
		String trackingIdentifier = intent.getStringExtra("TrackingIdentifier");
		int allocationId = intent.getIntExtra("AllocationId", 0);
		int loadedItems = intent.getIntExtra("UpdateLoadedItems", 0);

		// Only a non-empty note for an air waybill is stored; a job-level or empty note skips the
		// update and the event but still returns a result.
		if (trackingIdentifier != null && note.length() > 0) {
			// Either run flag sends the note to AllocationManifestManager; otherwise
			// AllocationControlManager stores it, with the same arguments.
			if (intent.getBooleanExtra("IsImportRun", false) || intent.getBooleanExtra("IsTransferRun", false)) {
				AllocationManifestManager.updateManifestItemNoteInManifest(trackingIdentifier, allocationId, note, isDamageNote, loadedItems);
			} else {
				AllocationControlManager.updateConsignmentItemNoteInAllocation(trackingIdentifier, allocationId, note, isDamageNote, loadedItems);
			}
			// The same AllocationManifest event is posted whichever manager stored the note.
			EnvoyApplication.postDatabaseEvent("AllocationManifest", "update");
		}

		// True for a damage note or when any photograph was taken, even if no note was saved; a
		// plain note with one photograph still reports true.
		setResult(RESULT_OK, new Intent()
			.putExtra("HasDamageReport", isDamageNote || !_photographs.isEmpty())
			.putExtra("ConsignmentItemId", intent.getIntExtra("ConsignmentItemId", 0)));
		finish();
	}
}
