// Stand-in for the ConvenientBanner library (com.bigkoo.convenientbanner), which no registry serves:
// click on a banner page; position is the index in the data list.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
