/*
 * A spinner listener that saves the chosen language code to shared preferences and then notifies a
 * callback, except on the first selection.
 */
package com.fenvitix.sensor.helper;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.fenvitix.sensor.tools.STLanguageHandler;
import com.fenvitix.sensor.utils.STShareDataUtils;

import java.util.List;

public class OPChangeLangSpinnerListener implements AdapterView.OnItemSelectedListener {
	private Context mContext;
	private OPChangeLangSettingInterface mCallback;
	private List<String> mCodeOptionList;
	private int check=0;

	public interface OPChangeLangSettingInterface {
		void onChangeLangSettingStored();
	}

	public OPChangeLangSpinnerListener(Context context, List<String> codeOptionList, OPChangeLangSettingInterface callback) {
		this.mContext = context;
		this.mCallback = callback;
		this.mCodeOptionList = codeOptionList;
	}

	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {

		// The spinner position indexes the parallel code list, so both must have the same order
		// and length. A null or empty code falls back to en.
		String selectedItemLangCode = this.mCodeOptionList.get(pos);
		if (selectedItemLangCode != null) {
			
			if(selectedItemLangCode.equals("")) {
				selectedItemLangCode = "en";
			}
			
		} else {

			selectedItemLangCode = "en";
		}
		// Resets the language handler and then writes the code under the key language in
		// SENSOR_TRANSPORT_SP, on every selection including the first.
		STLanguageHandler.getInstance(mContext).resetHandler();
		STShareDataUtils.setSharedStringData(mContext, "SENSOR_TRANSPORT_SP", "language", selectedItemLangCode);


		// Android calls onItemSelected once when the spinner is first laid out. The counter lets
		// that call store the code without firing the callback, and every later selection fires
		// it.
		if(check!=0) {
			mCallback.onChangeLangSettingStored();
		}
		check++;

	}

	public void onNothingSelected(AdapterView<?> parent) {
		// Do nothing.
	}

}
