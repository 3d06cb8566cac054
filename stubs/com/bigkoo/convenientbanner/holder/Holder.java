// Stand-in for the ConvenientBanner library (com.bigkoo.convenientbanner), which no registry serves:
// one page of the banner; createView makes the page's view, UpdateUI binds the page's data to it.
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
