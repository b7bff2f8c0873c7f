/*
 * Groups the string names used for tracking: categories for app launch and for setting values, and
 * actions for clicks and selections.
 */
package jp.melvono.yhdev.photoframewidget;

public final class Track {

	static class Category {
		// アプリ起動に伴うトラッキング
		public static final String Run = "AppRun";
		// 各項目値設定のトラッキング
		public static final String Set = "SetValue";
	}

	static class Action {
		// 各アクションのトラッキング
		public static final String Click = "Clicked";
		// 各ウィジェットタイプ選択のトラッキング
		public static final String Select = "Selected";
	}

}
