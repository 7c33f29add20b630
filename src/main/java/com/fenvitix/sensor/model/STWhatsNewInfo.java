/*
 * Builds the list shown in a what's-new screen: two WhatsNewItem entries in fixed order, wrapped
 * in a new WhatsNewItemWrapper on every call.
 */
package com.fenvitix.sensor.model;

import com.tortatia.whatsnew.WhatsNewItem;
import com.tortatia.whatsnew.WhatsNewItemWrapper;

import java.util.ArrayList;
import java.util.List;

public class STWhatsNewInfo {
    public static WhatsNewItemWrapper getWhatsNew() {

        List<WhatsNewItem> whatsNewItemList = new ArrayList<>();

        WhatsNewItem whatsNewItem0 = new WhatsNewItem();
        // The leading "// " is part of the title text shown to users, not a comment marker.
        whatsNewItem0.setTitle("// Multi-stops Shipment");
        whatsNewItem0.setSubtitle("Now the driver app supports multi-stops shipments \uD83D\uDE80");


        WhatsNewItem whatsNewItem1 = new WhatsNewItem();
        whatsNewItem1.setTitle("// Bugs Fix And Performance Improvement");
        whatsNewItem1.setSubtitle("Thanks for using FenviTix app. We keep updating our app to fix bug, improve performance, and add new features. Keep updating to the latest version of our app to get the best of it. \uD83D\uDE4F");

        // Insertion order sets item order in the wrapper, so the multi-stop item comes first.
        whatsNewItemList.add(whatsNewItem0);
        whatsNewItemList.add(whatsNewItem1);

        WhatsNewItemWrapper whatsNewItemWrapper = new WhatsNewItemWrapper();
        whatsNewItemWrapper.setItemList(whatsNewItemList);

        return whatsNewItemWrapper;
    }
}
