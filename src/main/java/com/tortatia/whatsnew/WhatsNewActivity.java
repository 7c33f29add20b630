/*
 * Shows a full-screen list of items passed in as a parcelable wrapper extra, under a title and
 * above a continue button whose text can be overridden by extras. onCreate binds an
 * ItemListAdapter to the activity's own itemList, then copies the wrapper's items into that list
 * and notifies the adapter. The continue button and the system back key both call
 * proceedBackNavigation, so the caller gets RESULT_OK however the screen is left.
 */
package com.tortatia.whatsnew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class WhatsNewActivity extends Activity{

        public static final String TITLE_TEXT = "title_text";
        public static final String TITLE_COLOR = "title_color";
        public static final String BUTTON_TEXT = "button_text";
        public static final String ITEM_WRAPPER = "item_wrapper";

    private WhatsNewItemWrapper itemWrapper;
    /**
     * Shared by reference with the adapter; rows appear only after items are added here and the
     * adapter is notified.
     */
    private List<WhatsNewItem> itemList = new ArrayList<WhatsNewItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Passing FLAG_FULLSCREEN as both value and mask turns that one flag on and hides the
        // status bar, leaving other window flags unchanged.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_whats_new);

        if( getIntent().hasExtra(ITEM_WRAPPER) ){
            itemWrapper = getIntent().getParcelableExtra(ITEM_WRAPPER);
        }

        Button continueButton = (Button)findViewById(R.id.continue_button);

        // Without the extra, the button keeps its label from the layout.
        if( getIntent().hasExtra(BUTTON_TEXT) )
            continueButton.setText( getIntent().getStringExtra(BUTTON_TEXT) );
        continueButton.setOnClickListener(clickListener);

        TextView titleLabel = (TextView)findViewById(R.id.title_label);
        // The title falls back to fixed English text when no title extra is passed.
        if ( getIntent().hasExtra(TITLE_TEXT) ) titleLabel.setText( getIntent().getStringExtra(TITLE_TEXT) );
        else{
            titleLabel.setText( "What's New in This Version" );
        }

        ListView listView = (ListView)findViewById(R.id.whats_new_list_view);

        ItemListAdapter itemListAdapter = new ItemListAdapter(this, R.layout.whats_new_list_item, itemList );
        listView.setAdapter(itemListAdapter);

        // A missing wrapper or null item list leaves the list empty, so the adapter reports zero
        // rows.
        if( itemWrapper != null && itemWrapper.getItemList() != null){
            itemList.addAll( itemWrapper.getItemList() );
            itemListAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onBackPressed(){
        proceedBackNavigation();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {

            if (v.getId() == R.id.continue_button) {
                proceedBackNavigation();
            }

        }


    };

    /**
     * setResult is called before finish so the result reaches the caller; the empty Intent carries
     * no extras, so only the RESULT_OK code tells the caller anything.
     */
    private void proceedBackNavigation(){
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Works on the list it was given without copying it; getCount returns 0 for a null list, so
     * getView is never reached with one.
     */
    private class ItemListAdapter  extends BaseAdapter {

        private Context mContext;
        private List<WhatsNewItem> mObjectList;
        private int mResource;

        public ItemListAdapter(final Context context, final int resource, final List<WhatsNewItem> objectList){
            super();
            this.mContext = context;
            this.mObjectList = objectList;
            this.mResource = resource;

        }

        @Override
        public int getCount(){
            if (null != mObjectList) {
                return mObjectList.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {

            if (null != mObjectList) {
                return mObjectList.get(position);
            } else {
                return null;
            }

        }

        /**
         * The position is the id, so ids change whenever items shift.
         */
        @Override
        public long getItemId(int position) {

            return position;

        }


        /**
         * Reuses the recycled view parameter directly and takes its holder from the tag; it
         * inflates a new row, with attachToRoot false, only when nothing is recycled. The Activity
         * cast requires an Activity context, which onCreate supplies.
         */
        @Override
        public View getView(final int position, View view, final ViewGroup parent){

            DetailViewHolder holder;

            if (view == null) {

                view = ((Activity)mContext).getLayoutInflater().inflate(mResource, parent, false);
                holder = new DetailViewHolder();

                holder.title = (TextView) view.findViewById(R.id.title);
                holder.subtitle = (TextView) view.findViewById(R.id.subtitle);

                view.setTag(holder);

            } else {
                holder = (DetailViewHolder) view.getTag();
            }

            WhatsNewItem item = mObjectList.get(position);

            holder.title.setText( item.getTitle() );
            holder.subtitle.setText( item.getSubtitle() );

            return view;
        }
    }

    /**
     * Keeps the row's title and subtitle views so rebinding a recycled row needs no lookups.
     */
    private static class DetailViewHolder {

        TextView title;
        TextView subtitle;

    }


}
