/*
 * Shows a scrollable list of library entries passed in through intent extras, under an optional
 * window title and subtitle, with an optional external-link button and a back button styled as
 * either back or close. onCreate reads the extras, sets up the header, binds an ItemListAdapter to
 * the activity's own itemList, and then copies the wrapper's entries into that list and notifies
 * the adapter. The on-screen back button and the system back key both go through
 * proceedBackNavigation. That method picks its exit animation from the same back-as-close extra
 * that chose the button icon.
 */
package com.tortatia.paptoslic;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tortatia.paptoslic.model.ACLibraryItem;
import com.tortatia.paptoslic.model.ACLibraryItemWrapper;

import java.util.ArrayList;
import java.util.List;

public class ACLibraryActivity extends Activity{

    public static final String LIB_TITLE_TEXT = "title_text";
    public static final String LIB_SUB_TITLE_TEXT = "subtitle_text";
    public static final String LIB_BACK_AS_CLOSE = "back_as_close";
    public static final String LIB_EXTERNAL_LINK_ENABLED = "ext_link_enabled";
    public static final String LIB_ITEM_WRAPPER = "item_wrapper";

    private ACLibraryItemWrapper itemWrapper;
    /**
     * The adapter holds this exact list object, so rows appear by adding to it and calling
     * notifyDataSetChanged; assigning a new list here would leave the adapter showing the old one.
     */
    private List<ACLibraryItem> itemList = new ArrayList<ACLibraryItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView(R.layout.activity_library);

        changeStatusBarColor();

        TextView windowTitleLabel = (TextView)findViewById(R.id.window_title);
        TextView subtitleLabel = (TextView)findViewById(R.id.subtitle_label);

        Button backButton = (Button)findViewById(R.id.back_button);
        Button extLinkButton = (Button)findViewById(R.id.ext_link_button);

        backButton.setOnClickListener(clickListener);

        // A missing extra reads as false, so by default the link button is GONE (taking no layout
        // space) and the back icon is used rather than the close icon.
        extLinkButton.setVisibility(getIntent().getBooleanExtra(LIB_EXTERNAL_LINK_ENABLED, false) ? View.VISIBLE : View.GONE );
        backButton.setBackgroundResource(getIntent().getBooleanExtra(LIB_BACK_AS_CLOSE, false) ? R.drawable.ic_button_close : R.drawable.ic_button_back);

        if( getIntent().hasExtra(LIB_TITLE_TEXT) ){
            windowTitleLabel.setText( getIntent().getStringExtra(LIB_TITLE_TEXT) );
        }

        if( getIntent().hasExtra(LIB_SUB_TITLE_TEXT) ){
            subtitleLabel.setText( getIntent().getStringExtra(LIB_SUB_TITLE_TEXT) );
        }

        if( getIntent().hasExtra(LIB_ITEM_WRAPPER) ){
            itemWrapper = getIntent().getParcelableExtra(LIB_ITEM_WRAPPER);
        }

        TextView titleLabel = (TextView) findViewById(R.id.title_label);

        // The title extra fills both window_title and title_label, but only title_label gets
        // fallback text; window_title keeps whatever the layout gives it.
        if( getIntent().hasExtra(LIB_TITLE_TEXT) ){
            titleLabel.setText( getIntent().getStringExtra(LIB_TITLE_TEXT) );
        }else{
            titleLabel.setText( "Third Party Libraries" );
        }

        ListView libListView = (ListView)findViewById(R.id.lib_list_view);

        ItemListAdapter itemListAdapter = new ItemListAdapter(this, R.layout.lib_list_item, itemList );
        libListView.setAdapter(itemListAdapter);

        // With no wrapper or a null item list, itemList stays empty and the adapter reports zero
        // rows.
        if( itemWrapper != null && itemWrapper.getItemList() != null){
            itemList.addAll( itemWrapper.getItemList() );
            itemListAdapter.notifyDataSetChanged();
        }

        libListView.setVisibility( View.VISIBLE );

    }

    @Override
    public void onBackPressed(){
        proceedBackNavigation();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {

            if (v.getId() == R.id.back_button) {
                proceedBackNavigation();
            }

        }


    };

    /**
     * On API 21 and up, FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to
     * take effect; older devices keep the default status bar.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void changeStatusBarColor(){
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    /**
     * overridePendingTransition is called right after finish so it sets this activity's exit
     * animation: close mode uses the normal/topin pair, and back mode uses the push-left pair.
     */
    private void proceedBackNavigation(){
        if( getIntent().getBooleanExtra(LIB_BACK_AS_CLOSE,false) ){
            finish();
            overridePendingTransition( R.anim.normal, R.anim.topin );
        }else{
            finish();
            overridePendingTransition( R.anim.push_left_in, R.anim.push_left_out );
        }
    }

    /**
     * Reads the list it was given without copying it, so any change to itemList shows up after
     * notifyDataSetChanged.
     */
    private class ItemListAdapter  extends BaseAdapter {

        private Context mContext;
        private List<ACLibraryItem> mObjectList;
        private int mResource;

        ItemListAdapter(final Context context, final int resource, final List<ACLibraryItem> objectList){
            super();
            this.mContext = context;
            this.mObjectList = objectList;
            this.mResource = resource;
        }


        public int getCount(){
            if (null != mObjectList) {
                return mObjectList.size();
            } else {
                return 0;
            }
        }

        public Object getItem(int position) {

            if (null != mObjectList) {
                return mObjectList.get(position);
            } else {
                return null;
            }

        }

        /**
         * The row position serves as the id, so ids are not stable if entries are inserted or
         * removed.
         */
        public long getItemId(int position) {

            return position;

        }


        /**
         * Inflates a row only when the ListView has no recycled view to offer, and otherwise
         * reuses the holder stored in the view's tag; inflating with attachToRoot false leaves
         * adding the row to the ListView. The cast to Activity relies on the adapter being built
         * with an Activity context, as onCreate does.
         */
        public View getView(final int position, View convertView, final ViewGroup parent){

            View view;
            DetailViewHolder holder;

            if (convertView == null) {

                view = ((Activity)mContext).getLayoutInflater().inflate(mResource, parent, false);
                holder = new DetailViewHolder();

                holder.title = (TextView) view.findViewById(R.id.title);
                holder.subtitle = (TextView) view.findViewById(R.id.subtitle);

                view.setTag(holder);

            } else {
                view = convertView;
                holder = (DetailViewHolder) convertView.getTag();
            }

            ACLibraryItem item = mObjectList.get(position);

            holder.title.setText( item.getTitle() );
            holder.subtitle.setText( item.getSubtitle() );


            return view;
        }
    }

    /**
     * Caches the two row TextViews so recycled rows skip findViewById.
     */
    private static class DetailViewHolder {

        TextView title;
        TextView subtitle;

    }

}
