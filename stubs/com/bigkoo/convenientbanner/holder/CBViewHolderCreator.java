// Stand-in for the ConvenientBanner library (com.bigkoo.convenientbanner), which no registry serves:
// makes one Holder for each banner page.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
