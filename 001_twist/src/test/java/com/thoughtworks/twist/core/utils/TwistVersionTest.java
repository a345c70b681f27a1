package com.thoughtworks.twist.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TwistVersionTest {

	@Test
	public void parsesMajorMinorAndBuildWithoutQualifier() {
		// The major version is the first two parts, "1.0". The build is 4631, with the "-shiva"
		// qualifier dropped.
		TwistVersion version = TwistVersion.parseVersion("1.0.0.4631-shiva");
		assertEquals("1.0", version.getMajorVersion());
		assertEquals("0", version.getMinorVersion());
		assertEquals(4631, version.getBuildNoQualifier());
		// With no build part the build is 0.
		assertEquals(0, TwistVersion.parseVersion("13.1.0").getBuildNoQualifier());
	}

	@Test
	public void textThatIsNoVersionIsUnknown() {
		assertSame(TwistVersion.UNKNOWN_VERSION, TwistVersion.parseVersion("unknown"));
		assertSame(TwistVersion.UNKNOWN_VERSION, TwistVersion.parseVersion(null));
	}

	@Test
	public void isWithinMeansAtOrBelowTheGivenVersion() {
		assertTrue(TwistVersion.parseVersion("2.0.0.8826").isWithin("2.0", "0", 8826));
		assertTrue(TwistVersion.parseVersion("1.1.0.7169").isWithin("2.0", "0", 8826));
		assertFalse(TwistVersion.parseVersion("2.0.0.8827").isWithin("2.0", "0", 8826));
		// Versions compare as numbers, so 2.10 is above 2.5.
		assertFalse(TwistVersion.parseVersion("2.10.0.1").isWithin("2.5", "0", 12867));
		assertTrue(TwistVersion.parseVersion("2.5.0.12867").isWithin("13.1", "0", -1));
		// A build of -1 leaves out every build of that version, even build 0.
		assertFalse(TwistVersion.parseVersion("13.1.0").isWithin("13.1", "0", -1));
	}

}
