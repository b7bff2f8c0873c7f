/*
 * Supplies the 3x2 provider's log tag, and the scheme that WidgetProcessBase matches on callback
 * broadcasts.
 */
package jp.melvono.yhdev.photoframewidget.widget;

public class PhotoFrameWidget3x2 extends WidgetProcessBase {

    @Override
    protected String getTag() {
        return "WidgetProvider3x2";
    }

    @Override
    protected String getSheme() {
        return "PhotoFrameWidget3x2";
    }

}
