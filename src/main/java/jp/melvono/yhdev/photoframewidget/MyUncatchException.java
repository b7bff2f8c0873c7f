/*
 * Wraps the process-wide default uncaught-exception handler. setup saves the current default and
 * installs this class in its place. Each uncaught throwable is first formatted by saveStacktrace
 * and then handed to the saved handler, so the usual crash handling still follows. setup must run
 * before any crash for the saved handler to be set.
 */
package jp.melvono.yhdev.photoframewidget;

/**
 * 予期しない例外処理用
 */
public class MyUncatchException implements Thread.UncaughtExceptionHandler {
	
	private static Thread.UncaughtExceptionHandler mUEHandler;

	/** コンストラクタで他に処理がないため、セットアップだけって完結 */
	public static void setup() {
		// Once per process: a second call would save this handler as the one to pass on to.
		if (Thread.getDefaultUncaughtExceptionHandler() instanceof MyUncatchException) {
			return;
		}
		mUEHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new MyUncatchException());
	}
	
	@Override
	public void uncaughtException(Thread th, Throwable t) {

		saveStacktrace(t);
		
		mUEHandler.uncaughtException(th, t);
	}

	/**
	 * 例外の Stacktrace を文字列に組み立てて SDLog に渡す
	 * @param throwable
	 */
	public void saveStacktrace(Throwable throwable) {
		// Builds a text block holding the throwable's toString, then one "class # method : line"
		// entry per stack frame, between dashed separators.
		final StackTraceElement[] stacks = throwable.getStackTrace();
		final String linesep = "\n";
		int len = stacks.length;
		
		StringBuilder sb = new StringBuilder();
		sb.append(linesep);
		sb.append( "---------------------------").append( linesep );
		sb.append( "[Exception Message]").append(linesep);
		sb.append(throwable.toString()).append(linesep);

		sb.append( "---------------------------").append( linesep );
		sb.append( "[Stack Trace]").append(linesep);
		for (int i = 0; i < len; i++) {
			final StackTraceElement stack = stacks[i];
			sb
			.append(stack.getClassName()).append(" # ")
			.append(stack.getMethodName()).append(" : ")
			.append(stack.getLineNumber()).append(linesep);
		}

		sb.append( "---------------------------").append( linesep );
		SDLog.puta(sb.toString());
	}
}
