/*
 * Provides static helpers for daemon threads, sleeping, one timer shared through static fields,
 * and starting child processes. The timer runs in order: timerInit sets the period and restarts,
 * timerSplit reports time since the previous split, and timerStopWaitRestart reports the total,
 * sleeps out the rest of the period and restarts. runInForground relays this JVM's standard
 * streams to and from a child until it exits. runInBackground wraps the command in bash so its
 * output goes to a log file, and returns the running process at once. Both first check their
 * arguments with checkNullArgs and replace the child's whole environment with the given map.
 */
package core;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

//=========================================================================================//
public class Tasks {
//=========================================================================================//
	
	//-------------------------------------------------------------------------------------//
	public static class DaemonThreadFactory implements ThreadFactory {
	//-------------------------------------------------------------------------------------//
		ThreadFactory tf;
		/**
		 * Priority for every new thread: NORM_PRIORITY (5) plus the adjustment, so an adjustment
		 * of 2 gives 7; Thread.setPriority rejects values outside 1 to 10.
		 */
		int priority; 
		
		public DaemonThreadFactory() {
			// An adjustment of zero keeps normal priority.
			this(0);
		}
		
		public DaemonThreadFactory(int priorityAdjustment) {
			tf = Executors.defaultThreadFactory();
			priority = Thread.NORM_PRIORITY + priorityAdjustment;
		}
			
		/**
		 * The default factory still supplies the thread's name and group; being a daemon, the
		 * thread does not keep the JVM alive.
		 */
		public Thread newThread(Runnable r) {
			Thread t = tf.newThread(r);
			t.setDaemon(true);
			t.setPriority(priority);
			return t;
		}
	}
	//-------------------------------------------------------------------------------------//

	
	//-------------------------------------------------------------------------------------//
	public static void sleep(float seconds) {
	//-------------------------------------------------------------------------------------//
		try {
			// 0.25 seconds becomes 250 ms, and anything under a millisecond truncates to zero; an
			// interrupt ends the sleep early without a report.
			TimeUnit.MILLISECONDS.sleep((long)(seconds*1000));
		} catch (InterruptedException ie) { }
	}
	
	//-------------------------------------------------------------------------------------//
	private static long timerValue = 0; 
	/**
	 * Start of the current split interval, moved forward by each timerSplit.
	 */
	private static long timerSplitValue = 0;
	/**
	 * Target length of one timed period; zero means the stop call never sleeps.
	 */
	private static long timerPeriodNanos = 0;
	/**
	 * When true, durations go to Monitor.duration; otherwise they are formatted into an info line.
	 */
	private static boolean timerDoMonitorDuration = true;
	private static void timerPrintValue(String msg, long duration) {
	//-------------------------------------------------------------------------------------//
		if (true == timerDoMonitorDuration) { Monitor.duration(msg, duration); } 
		else 								{ Monitor.info(String.format("%s took %s", msg, StringFormat.formatNanoPeriod(duration))); }
	}
	
	//-------------------------------------------------------------------------------------//
	public static void timerInit(float periodSeconds, boolean doMonitorDuration) {
	//-------------------------------------------------------------------------------------//
		timerDoMonitorDuration = doMonitorDuration;
		// For example, 0.1 seconds gives 100,000,000 ns.
		timerPeriodNanos = (long)(1E09 * periodSeconds);
		// Restarting here makes the first split and the total count from init.
		timerRestart();
	}
	
	//-------------------------------------------------------------------------------------//
	public static void timerSplit(String msg) {
	//-------------------------------------------------------------------------------------//
		final long splitTime = System.nanoTime();
		// Measured from the previous split, or from the last restart if there was none.
		timerPrintValue(msg, splitTime - timerSplitValue);
		timerSplitValue = splitTime;
	}

	//-------------------------------------------------------------------------------------//
	public static long timerStopWaitRestart() {
	//-------------------------------------------------------------------------------------//
		try {
			// -1 means the wait was interrupted; the sleep's exception then skips the restart at
			// the end.
			return timerStopWaitRestartWithoutCatchingInterruptedException();
		} catch (InterruptedException e) {
			return -1;
		}
	}

	//-------------------------------------------------------------------------------------//
	public static long timerStopWaitRestartWithoutCatchingInterruptedException() throws InterruptedException {
	//-------------------------------------------------------------------------------------//
		timerValue = System.nanoTime() - timerValue;
		// timerValue now holds the elapsed time rather than a start instant.
		timerPrintValue("Total", timerValue);
		long ret = 0;
		// With a 100 ms period and 30 ms elapsed, this sleeps 70 ms and returns 70,000,000; an
		// overrun returns 0 without sleeping.
		if (timerValue < timerPeriodNanos) {
			ret = timerPeriodNanos - timerValue;
			TimeUnit.NANOSECONDS.sleep(ret);
		} 
		// Remember to reset the timer.
		timerRestart();
		return ret;
	}


	//-------------------------------------------------------------------------------------//
	public static void timerStopOnException() {
	//-------------------------------------------------------------------------------------//
		timerValue = System.nanoTime() - timerValue;
		// No restart follows, so timerValue keeps the elapsed time until timerRestart is called.
		timerPrintValue("Total (until Exception)", timerValue);
	}
	
	//-------------------------------------------------------------------------------------//
	public static void timerRestart() {
	//-------------------------------------------------------------------------------------//
		timerValue = System.nanoTime();
		// Split and total are anchored to the same instant.
		timerSplitValue = timerValue;
	}


	//-------------------------------------------------------------------------------------//
	public static int runInForground(Map<String,String> environment, String[] cmdAndArgs) throws IOException {
	//-------------------------------------------------------------------------------------//
		checkNullArgs(environment, cmdAndArgs, "");
		ProcessBuilder pb = new ProcessBuilder(cmdAndArgs);
		Map<String, String> env = pb.environment();
		// Cleared so the child sees only the given variables, not this JVM's.
		env.clear();
		env.putAll(environment);
		Process p = pb.start();
		
		// Get the underlying streams
		BufferedWriter		pin				= new BufferedWriter	(new OutputStreamWriter	(p.getOutputStream()));
		BufferedReader		pout			= new BufferedReader	(new InputStreamReader	(p.getInputStream()));
		BufferedReader		perr			= new BufferedReader	(new InputStreamReader	(p.getErrorStream()));
		BufferedReader		stdin			= new BufferedReader 	(new InputStreamReader	(System.in));
		BufferedWriter		stdout			= new BufferedWriter 	(new OutputStreamWriter	(System.out));
		BufferedWriter		stderr			= new BufferedWriter 	(new OutputStreamWriter	(System.err));
		
		// Alternate between reading from standard and writing to std
		try {
			while (true) {
				// Input goes one character at a time and takes priority: the continue forwards all
				// ready input before any output is drained.
				if (stdin.ready()) { pin.write(stdin.read()); continue; }
				// Whether the child has exited is read before draining, so output it wrote just
				// before exiting is still forwarded.
				boolean exited = !p.isAlive();
				// ready() does not block, so only output already buffered is copied on this pass.
				while (pout.ready()) { stdout.write(pout.read()); }
				while (perr.ready()) { stderr.write(perr.read()); }
				
				// Flush failures are ignored, for example once the child has closed its input.
				try { pin.flush(); } catch (IOException ioExp) {}
				try { stdout.flush(); } catch (IOException ioExp) {}
				try { stderr.flush(); } catch (IOException ioExp) {}
				
				// The loop keeps polling until the child has exited.
				if (exited) { return p.exitValue(); }
			} 
		} finally {
			// Destroying closes the child's pipes, and stops a child still running when an
			// IOException ends the loop; this JVM's own streams stay open.
			p.destroy();
		}
	}
	
	//-------------------------------------------------------------------------------------//
	private static void checkNullArgs(Map<String,String> env, String[] cmdAndArgs, String logFilename) throws IOException {
	//-------------------------------------------------------------------------------------//
		if (null == env) { throw new IOException("environment cannot be null."); }
		if (null == cmdAndArgs) { throw new IOException("cmdAndArgs cannot be null."); }
		if (null == logFilename) { throw new IOException("logFilename cannot be null."); }
		// An empty array passes this check.
		for (String str : cmdAndArgs) { if (null == str) {throw new IOException("No element of cmdAndArgs can be null."); } }
		for (Map.Entry<String, String> entry : env.entrySet()) {
			if (null == entry.getKey())   { throw new IOException("No key of environment can be null."); }
			if (null == entry.getValue()) { throw new IOException("No value of environment can be null."); } 
		}
	}
	
	//-------------------------------------------------------------------------------------//
	public static Process runInBackground(Map<String,String> environment, String[] cmdAndArgs, String logFilename)
			throws IOException {
	//-------------------------------------------------------------------------------------//
		checkNullArgs(environment, cmdAndArgs, logFilename);
		// Three extra slots hold bash, -c and the script; the command's own slot becomes the $0
		// label. A command with two arguments (length 3) gives six entries.
		final String[] ret = new String[cmdAndArgs.length + 3];
		ret[0] = "bash";
		ret[1] = "-c";
		// Escape single quotes so the command and log file name stay literal inside the shell quotes
		ret[2] = String.format("exec '%s' \"$@\" < /dev/null > '%s' 2>&1",
				cmdAndArgs[0].replace("'", "'\\''"), String.valueOf(logFilename).replace("'", "'\\''"));
		// bash takes the word after the script as $0, here a label naming the command and log
		// file; exec in the script replaces the shell with the command, reading from /dev/null and
		// writing both output streams to the log.
		ret[3] = cmdAndArgs[0] + " logging to " + logFilename;
		// The arguments after the command fill slot 4 onward, and the script passes them on as
		// "$@".
		System.arraycopy(cmdAndArgs, 1, ret, 4, cmdAndArgs.length-1);
		
		ProcessBuilder pb = new ProcessBuilder(ret);
		Map<String, String> env = pb.environment();
		env.clear();
		env.putAll(environment);
		Process p = pb.start();
		// All three streams are redirected by the shell, so the parent's pipe ends carry nothing
		// and are closed.
		p.getOutputStream().close();
		p.getInputStream().close();
		p.getErrorStream().close();
		// The caller owns the returned process and decides whether to wait for it or destroy it.
		return p;
	}
	//-------------------------------------------------------------------------------------//
}
//=========================================================================================//
