package com.renreza.mycarlocatorfree;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Settings screen behind the More button. Stores the map view and the unit as the ints viewType
 * (1 satellite, the default, 0 street) and unitType (0 feet, the default, 1 yards, 2 metres) in
 * the default shared preferences, which the map screen reads.
 */
public class CustomSettings extends Activity {

	SharedPreferences settingsPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		settingsPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		bindChoice(R.id.view_type, "viewType", 1);
		bindChoice(R.id.unit_type, "unitType", 0);
	}

	// The position of the chosen button in its group is the value stored under the key.
	private void bindChoice(int groupId, final String key, int defaultValue) {

		// The stored int is used as a child index, so it must be from 0 to the child count minus
		// 1; otherwise getChildAt gives null and the next line throws.
		RadioGroup group = (RadioGroup) findViewById(groupId);

		((RadioButton) group.getChildAt(settingsPrefs.getInt(key, defaultValue))).setChecked(true);

		// The listener is set after the saved choice is restored, so restoring it does not write
		// it back.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup g, int checkedId) {

				SharedPreferences.Editor editor = settingsPrefs.edit();
				// This stores the button's position, so reordering the buttons in the layout
				// changes what saved values mean.
				editor.putInt(key, g.indexOfChild(g.findViewById(checkedId)));
				editor.commit();
			}
		});
	}

}
