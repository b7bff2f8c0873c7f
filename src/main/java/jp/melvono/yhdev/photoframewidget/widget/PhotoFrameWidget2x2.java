/*
 * Supplies the 2x2 provider's log tag, and the scheme that WidgetProcessBase matches on callback
 * broadcasts.
 */
package jp.melvono.yhdev.photoframewidget.widget;

public class PhotoFrameWidget2x2 extends WidgetProcessBase {

    @Override
    protected String getTag() {
        return "WidgetProvider2x2";
    }

    @Override
    protected String getSheme() {
        return "PhotoFrameWidget2x2";
    }

}
