/*
 * Covers the net package with no game code. It round-trips PushResult through parsing and its own
 * toString, and checks how TryCatchWrapRunner turns a returned value or a thrown checked exception
 * into a result code. It also checks the failure codes of NetUtils.openUrl against a
 * TestPushServer.
 */
package com.elvario.havoc.net;

import static com.elvario.havoc.TestPushServer.answer;
import static com.elvario.havoc.TestPushServer.task;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.elvario.havoc.TestPushServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.ParseException;

@RunWith(RobolectricTestRunner.class)
public class NetTest {
	private static final String URL = "http://push-server.example:7474/push/p.jsp";

	@Test
	public void pushResultParsesAnswerAndReadsItsOwnWrittenForm() throws Exception {
		PushResult parsed = new PushResult();
		// The answer is parsed, written back with toString and parsed again, so each field checked
		// below has survived the written form.
		parsed.fromJSONString(answer("0", "3600", task("101", "0"), task("102", "20991231235959")));
		PushResult again = new PushResult();
		again.fromJSONString(parsed.toString());

		assertEquals("3600", again.getNexttime());
		assertEquals(2, again.getList().size());
		// Index 1 holding task 102 shows that the round trip keeps the order of tasks.
		PushResult.PushData second = again.getList().get(1);
		assertEquals("102", second.getTid());
		assertEquals("7", second.getType());
		assertEquals("Task 102", second.getTitle());
		assertEquals("Come back 102", second.getContent());
		assertEquals("l102", second.getLContent());
		assertEquals("20991231235959", second.getTime());
		assertEquals("1", second.getTimes());

		// only result "0" carries tasks
		PushResult refused = new PushResult();
		refused.fromJSONString(answer("1", "3600", task("101", "0")));
		assertTrue(refused.getList().isEmpty());

		// an empty answer takes added tasks, and writes a readable form with none left
		PushResult empty = new PushResult();
		empty.fromJSONString(answer("0", "3600"));
		// addList on an answer whose data array is empty must still write JSON that parses. After
		// delList(0) empties the list, the written form must read back as no tasks.
		empty.addList(second);
		again.fromJSONString(empty.toString());
		assertEquals("102", again.getList().get(0).getTid());
		empty.delList(0);
		PushResult none = new PushResult();
		none.fromJSONString(empty.toString());
		assertTrue(none.getList().isEmpty());
	}

	/**
	 * Keeps only the code of the TaskResult that excute gives back.
	 */
	private static TaskResultCode codeOf(TryCatchWrapRunner<String> runner) {
		return runner.excute().getRetCode();
	}

	@Test
	public void runnerTurnsValueOrCheckedFailureIntoCode() {
		TaskResult<String> ok = new TryCatchWrapRunner<String>() {
			public String run() {
				return "body";
			}
		}.excute();
		assertEquals(TaskResultCode.OK, ok.getRetCode());
		assertEquals("body", ok.getValue());

		// A ParseException maps to PARSE_ERROR, while a NetworkException passes on its own code,
		// here TIME_OUT.
		assertEquals(TaskResultCode.PARSE_ERROR, codeOf(new TryCatchWrapRunner<String>() {
			public String run() throws ParseException {
				throw new ParseException("bad", 0);
			}
		}));
		assertEquals(TaskResultCode.TIME_OUT, codeOf(new TryCatchWrapRunner<String>() {
			public String run() throws NetworkException {
				throw new NetworkException(TaskResultCode.TIME_OUT, "slow");
			}
		}));
	}

	/**
	 * Gives OK when the request succeeds and the exception's code otherwise. The empty bundle
	 * makes the posted body empty.
	 */
	private static TaskResultCode openUrlFailure(Context context) {
		try {
			NetUtils.openUrl(URL, "post", new Bundle(), context);
			return TaskResultCode.OK;
		} catch (NetworkException e) {
			return e.getErrorCode();
		}
	}

	@Test
	public void openUrlGivesCodesForNoNetworkAndErrorStatus() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestPushServer server = new TestPushServer();
		try {
			// The server answers 500, and the test expects HTTP_ERROR for it.
			server.status = 500;
			assertEquals(TaskResultCode.HTTP_ERROR, openUrlFailure(app));

			// With the default network switched off, openUrl must stop at its connectivity check
			// with NO_CONNECTION.
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
			assertEquals(TaskResultCode.NO_CONNECTION, openUrlFailure(app));
		} finally {
			// Stopping the server frees port 7474 for the next test that binds it.
			server.stop();
		}
	}
}
