/*
 * Runs the first-time language setup. It fetches the available languages over the network and
 * lists them. A tap on one fetches that language's labels, and a background task stores them in
 * the database. It then saves the chosen code in shared preferences and opens the login screen.
 * Each network callback switches the progress, failure and list views on or off, and the reload
 * button reruns the language fetch. The "language_stored" flag is reset to false on every creation
 * and is only set true after the labels are stored, so an interrupted setup leaves it false.
 */
package com.fenvitix.sensor;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvitix.sensor.network.STNetworkHandler;
import com.fenvitix.sensor.tools.STDatabaseHandler;
import com.fenvitix.sensor.utils.STShareDataUtils;
import com.fenvitix.sensor.utils.STUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class STLangSetupActivity extends Activity {

    /**
     * Tag used for this activity's debug log output.
     */
    private static final String TAG = "STLangSetupActivity";

    private ListView langListView;
    private ProgressBar progressBar;
    private TextView loadingLabel, failedLabel;
    private RelativeLayout progressLayout, failedLayout;

    /**
     * Replaced with a fresh list on every language fetch. The same instance is handed to the
     * adapter, so a clicked row's position indexes straight into it.
     */
    private List<LanguageListItem> languageListItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_lang_setup);

        /**
         * initialize views
         * */
        ImageView bgImageView = (ImageView) findViewById(R.id.bg_header);
        Picasso.with(getApplicationContext())
                .load(R.drawable.login_bg)
                .fit()
                .centerCrop()
                .into(bgImageView);
        langListView = (ListView) findViewById(R.id.language_list_view);
        // Stays hidden until a successful language response fills and shows the list.
        langListView.setVisibility(View.GONE);

        progressBar = (ProgressBar) findViewById(R.id.lang_progress_bar);
        progressBar.setVisibility(View.GONE);

        loadingLabel = (TextView) findViewById(R.id.loading_label);
        loadingLabel.setVisibility(View.GONE);

        progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
        progressLayout.setVisibility(View.GONE);

        failedLayout = (RelativeLayout) findViewById(R.id.failed_layout);
        failedLayout.setVisibility(View.GONE);

        failedLabel = (TextView) findViewById(R.id.failed_label);

        getLanguageList();

        langListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap starts the label fetch for that row's code right away. The row's checkbox
                // is then shown checked, though getView hides it again whenever the row is
                // rebound.
                System.out.println(languageListItems.get(position).getLangCode());
                getLabelList(languageListItems.get(position).getLangCode());
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.lang_check_box);
                checkBox.setChecked(true);
                checkBox.setVisibility(View.VISIBLE);
            }
        });

        Button reloadButton = (Button) findViewById(R.id.reload_button);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLanguageList();
            }
        });

        // Cleared here so that only the completed label store in UpdateLanguageBackground marks
        // setup as done.
        STShareDataUtils.setSharedBooleanData(getApplicationContext(), "SENSOR_TRANSPORT_SP", "language_stored", false);

        STUtils.recordScreenView(this,"STLangSetupActivity");

    }

    /**
     * Only defers to the default behaviour, which finishes this activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Shows the progress views, hides any earlier failure and empties the item list. It then sends
     * the request, and the listener below decides between list and failure view. The reload button
     * calls this again, starting the sequence over.
     */
    private void getLanguageList() {
        progressBar.setVisibility(View.VISIBLE);
        loadingLabel.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);
        languageListItems = new ArrayList<>();
        failedLayout.setVisibility(View.GONE);
        STNetworkHandler networkHandler = new STNetworkHandler(this);
        networkHandler.setNetworkServiceListener(new STNetworkHandler.OPNetworkServiceListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // optInt yields 0 when status is missing or not numeric, so such replies take
                    // the failure branch.
                    if (object.optInt("status") == 200) {
                        // Throws JSONException when "languages" is absent, which lands in the
                        // catch block rather than the non-200 branch.
                        JSONArray jsonArray = object.getJSONArray("languages");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            LanguageListItem item = new LanguageListItem();
                            // optString gives an empty string for a missing field, so an entry
                            // without "lang" or "name" still becomes a row.
                            item.setLangCode(jsonArray.getJSONObject(i).optString("lang"));
                            item.setLangText(jsonArray.getJSONObject(i).optString("name"));
                            languageListItems.add(item);
                        }
                        LanguageListAdapter adapter = new LanguageListAdapter(languageListItems);
                        langListView.setAdapter(adapter);
                        langListView.setVisibility(View.VISIBLE);

                        // The raw array, not the parsed items, is passed for storage.
                        STDatabaseHandler.getInstance(getApplicationContext()).storeLangCode(jsonArray);
                    } else {
                        Log.d(TAG, "onResponse: Problem not 200");
                        failedLabel.setText("Sorry, but we have a problem.");
                        failedLayout.setVisibility(View.VISIBLE);
                    }
                    // Reached after both the success branch and the non-200 branch, so the
                    // progress views close either way.
                    progressBar.setVisibility(View.GONE);
                    loadingLabel.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                } catch (JSONException e) {
                    progressBar.setVisibility(View.GONE);
                    loadingLabel.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    failedLabel.setText("Cannot load language, try again.");
                    failedLayout.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(String errorString) {
                progressBar.setVisibility(View.GONE);
                loadingLabel.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                failedLabel.setText("Cannot load language, try again.");
                failedLayout.setVisibility(View.VISIBLE);
            }
        });
        networkHandler.getLanguageList();
    }

    /**
     * Holds one row's display name and the code sent when fetching labels.
     */
    private class LanguageListItem {

        private String langText, langCode;

        String getLangText() {
            return langText;
        }

        void setLangText(String langText) {
            this.langText = langText;
        }

        String getLangCode() {
            return langCode;
        }

        void setLangCode(String langCode) {
            this.langCode = langCode;
        }
    }

    /**
     * Caches a row's child views in its tag so recycled rows skip findViewById.
     */
    private static class LanguageViewHolder {
        TextView languageLabel;
        CheckBox langCheckBox;
    }

    /**
     * Adapter over the activity's language list; row order matches list order, which the click
     * listener relies on.
     */
    private class LanguageListAdapter extends BaseAdapter {

        private List<LanguageListItem> langList;

        LanguageListAdapter(List<LanguageListItem> langList) {
            this.langList = langList;
        }

        @Override
        public int getCount() {
            return this.langList.size();
        }

        @Override
        public Object getItem(int position) {
            return this.langList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handling uses position, not id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LanguageViewHolder holder;
            // A new row is inflated and its holder attached only when there is no recycled view;
            // otherwise the stored holder is reused.
            if (convertView == null) {
                holder = new LanguageViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.language_list_item, null);
                holder.languageLabel = (TextView) convertView.findViewById(R.id.lang_name_label);
                holder.langCheckBox = (CheckBox) convertView.findViewById(R.id.lang_check_box);
                convertView.setTag(holder);
            } else {
                holder = (LanguageViewHolder) convertView.getTag();
            }
            holder.languageLabel.setText(this.langList.get(position).getLangText());
            // Hidden on every bind, so a tick set by a click does not survive the row being
            // redrawn or recycled.
            holder.langCheckBox.setVisibility(View.GONE);
            // The animation replays each time a row is bound, including rows scrolled back into
            // view.
            convertView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hyperspace_jump));
            return convertView;
        }
    }

    /**
     * Shows the "Fetching labels..." progress state and requests labels for the given code. A
     * successful response goes to parseLabelResult, and a transport failure shows the label retry
     * message.
     */
    private void getLabelList(final String langCode) {
        loadingLabel.setText("Fetching labels...");
        loadingLabel.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);
        STNetworkHandler networkHandler = new STNetworkHandler(this);
        networkHandler.setNetworkServiceListener(new STNetworkHandler.OPNetworkServiceListener() {
            @Override
            public void onResponse(String response) {
                parseLabelResult(response, langCode);
            }
            @Override
            public void onFailure(String errorString) {
                progressBar.setVisibility(View.GONE);
                loadingLabel.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                failedLabel.setText("Cannot load labels, try again.");
                failedLayout.setVisibility(View.VISIBLE);
            }
        });
        networkHandler.getLabelList(langCode);
    }

    private void parseLabelResult(String response, String langCode) {
        try {
            JSONObject object = new JSONObject(response);
            // Status is compared as a string here, unlike the int check on the language list.
            // optString never returns null, so a missing status gives an empty string and the
            // failure branch.
            if (object.optString("status").equals("200")) {
                // optJSONArray yields null when "data" is missing or not an array, and that null
                // is handed to the storing task.
                new UpdateLanguageBackground(object.optJSONArray("data"), langCode).execute();
            } else {
                // The progress views are hidden and the failure layout shown on this path and on
                // the exception path below.
                Toast.makeText(getApplicationContext(), "Failed to fetch language data", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
                loadingLabel.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                failedLabel.setText("Cannot load labels, try again.");
                failedLayout.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            Toast.makeText(getApplicationContext(), "Failed to fetch language data", Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.GONE);
            loadingLabel.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            failedLabel.setText("Cannot load labels, try again.");
            failedLayout.setVisibility(View.VISIBLE);
            e.printStackTrace();
        }
    }

    /**
     * Stores the fetched labels off the main thread. onPreExecute and onPostExecute run on the UI
     * thread and handle the views and navigation, while doInBackground does only the database
     * write.
     */
    private class UpdateLanguageBackground extends AsyncTask<Object, Integer, String> {

        private JSONArray languages;
        private String langCode;

        public UpdateLanguageBackground(JSONArray languages, String langCode) {
            this.languages = languages;
            this.langCode = langCode;
        }

        @Override
        protected void onPreExecute() {
            loadingLabel.setText("Storing labels...");
            loadingLabel.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Object... params) {
            // The database write runs on the worker thread so a large label set does not block the
            // UI.
            STDatabaseHandler.getInstance(getApplicationContext()).storeLabels(langCode, languages);
            return null;
        }

        @Override
        protected void onPostExecute(String o) {
            loadingLabel.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            // Written only after storeLabels has returned, so "language_stored" is true only once
            // the labels for this code are saved.
            STShareDataUtils.setSharedStringData(getApplicationContext(), "SENSOR_TRANSPORT_SP", "language", langCode);
            STShareDataUtils.setSharedBooleanData(getApplicationContext(), "SENSOR_TRANSPORT_SP", "language_stored", true);
            Intent intent = new Intent(STLangSetupActivity.this, STLoginActivity.class);
            startActivity(intent);
            // Finishing removes the setup screen, so back from login does not return here.
            finish();
        }
    }

}
