package com.thoughtworks.twist.recorder.core;

import static org.junit.Assert.assertEquals;

import com.thoughtworks.twist.core.line.SimpleListItem;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class RecordedItemCollectionTest {

	/**
	 * Generated scripts join lines with the platform line separator.
	 */
	private static final String EOL = System.getProperty("line.separator");

	private RecordedItemCollection recorded(String... lines) {
		RecordedItemCollection collection = new RecordedItemCollection();
		for (String line : lines) {
			collection.record(new RecordedScript(line));
		}
		return collection;
	}

	@Test
	public void recordedLinesBecomeCallsOnTheDriverFieldWithStepParametersAsMethodParameters() {
		RecordedItemCollection session = recorded("clickButton(\"old\");");
		// Starting a recording drops "old", recorded before. "bob" is a value of the step and
		// becomes the parameter string1, while "5" stays a literal.
		session.recordingStarted(ScriptLineModificationStrategy.NONE, new SimpleListItem("#login as \"bob\" with \"5\""), 3);
		// Escaped quotes inside an argument are kept as written.
		session.record(recorded("enterText(\"userName\", \"bob\");", "enterText(\"age\", \"5\");", "clickButton(\"say \\\"hi\\\"\");"));
		assertEquals("driver.enterText(\"userName\", string1);" + EOL + "driver.enterText(\"age\", \"5\");" + EOL
				+ "driver.clickButton(\"say \\\"hi\\\"\");", session.generateScript("driver", null));

		// The strategy rewrites each line before the driver field name is put in front.
		session.recordingStarted(new ScriptLineModificationStrategy() {
			public String modify(String scriptLine) {
				return scriptLine.replace("click", "press");
			}
		}, null, 0);
		assertEquals(0, session.getEvents().size());
		session.record(new RecordedScript("clickButton(\"bob\");"));
		assertEquals("bot.pressButton(\"bob\");", session.generateScript("bot", null));
	}

	@Test
	public void identifierArgumentsBecomeConstantsUnlessTheFixtureHasThemOrANameClashes() {
		Map<String, String> constants = new HashMap<String, String>();
		constants.put("LOGIN", "login");
		constants.put("ok", "OK");
		String script = new ReplaceParametersWithFieldReferencesStrategy().toScript("driver", null,
				recorded("enterText(\"userName\", \"bob\");", "clickButton(\"login\");", "clickButton(\"ok\");", "enterText(\"class\", \"two words\");")
						.getEvents(), constants, ScriptLineModificationStrategy.NONE, new SimpleListItem("#login as \"bob\""));
		// "userName" matches no constant and becomes a field. "login" is the value of LOGIN and is
		// replaced by it, while "ok" stays because no constant has that value. Neither "class" nor
		// "two words" becomes a field.
		assertEquals("driver.enterText(userName, string1);" + EOL + "driver.clickButton(LOGIN);" + EOL + "driver.clickButton(\"ok\");" + EOL
				+ "driver.enterText(\"class\", \"two words\");", script);
		// A new strategy instance still reports the fields of the last toScript call.
		assertEquals(Arrays.asList("userName"), new ReplaceParametersWithFieldReferencesStrategy().getFieldsToIntroduce());

		// A script with nothing to introduce leaves that list empty.
		new ReplaceParametersWithFieldReferencesStrategy().toScript("driver", null, recorded("quit();").getEvents(),
				Collections.<String, String> emptyMap(), ScriptLineModificationStrategy.NONE, null);
		assertEquals(0, new ReplaceParametersWithFieldReferencesStrategy().getFieldsToIntroduce().size());
	}
}
