package jp.melvono.yhdev.photoframewidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabWidget;

/**
 * タブを縦に並べるTabWidget
 */
public class SideTabWidget extends TabWidget {

    /**
     * コンストラクタです。
     *
     * @param context
     *            コンテキスト
     */
    public SideTabWidget(Context context) {
        super(context);

        setOrientation(LinearLayout.VERTICAL); // このように縦方向に設定変更
    }

    /**
     * コンストラクタです。
     *
     * @param context
     *            コンテキスト
     * @param attrs
     *            アトリビュート情報
     */
    public SideTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(LinearLayout.VERTICAL); // このように縦方向に設定変更
    }

    /**
     * コンストラクタです。
     *
     * @param context
     *            コンテキスト
     * @param attrs
     *            アトリビュート情報
     * @param defStyle
     *            適用スタイルID
     */
    public SideTabWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOrientation(LinearLayout.VERTICAL); // このように縦方向に設定変更
    }

    /**
     * レイアウト未設定のChild Viewに対しレイアウトを調整します。
     */
    @Override
    public void addView(View child) {

        // Only children without layout params get equal-weight, full-width rows; params set by the
        // caller are kept.
        if (child.getLayoutParams() == null) {

            // 最大幅/可変の高さのレイアウトを生成
            final LayoutParams lp = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, // 幅を親ビューの幅一杯に設定
                    0, // 高さは割合で決めるので0を設定しておく
                    1.0F // 高さの割合
                    );
            lp.setMargins(0, 0, 0, 0); // マージン設定
            child.setLayoutParams(lp); // このViewに設定
        }

        super.addView(child);
    }

}
