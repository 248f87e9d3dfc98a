package com.brisarix;

import java.util.HashMap;
import java.util.Map;

import org.testng.ITestListener;
import org.testng.ITestResult;
import org.testng.TestNG;

/** Runs FailingSample through TestNG and keeps each failed result as a suite's listener gets it. */
public class FailedResults {

	public static Map<String, ITestResult> run() {
		// Keyed by method name, so a method that fails more than once, e.g. once per data-provider
		// row, keeps only its last result.
		Map<String, ITestResult> failed = new HashMap<String, ITestResult>();
		TestNG testng = new TestNG(false);
		testng.setVerbose(0);
		testng.setTestClasses(new Class[] { FailingSample.class });
		testng.addListener(new ITestListener() {
			@Override
			public void onTestFailure(ITestResult result) {
				failed.put(result.getMethod().getMethodName(), result);
			}
		});
		testng.run();
		return failed;
	}
}
