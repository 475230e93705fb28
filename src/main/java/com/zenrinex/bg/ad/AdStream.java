package com.zenrinex.bg.ad;

import com.zenrinex.bg.helper.BgwlSdk;

/**
 * Info-stream ad: the same express view and life cycle as AdBanner, reported as stream events.
 */
public class AdStream extends AdBanner {
    @Override
    protected void upReportEvent(int id, boolean finished){
        BgwlSdk.upReportStreamEvent(id,finished);
    }
}
