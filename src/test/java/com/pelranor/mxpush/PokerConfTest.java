package com.pelranor.mxpush;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PokerConfTest {

	@Test
	public void readsAssetsAndFilesBySection() throws Exception {
		assertEquals(1001, PokerConf.AssetsGetValueInt(RuntimeEnvironment.getApplication(), "agent_id", "agent.txt", "agent_info"));
		assertEquals("11047", PokerConf.AssetsGetValueStr(RuntimeEnvironment.getApplication(), "charge_sms_infull_type", "agent.txt"));
		assertEquals("wx", PokerConf.AssetsGetValueStr(RuntimeEnvironment.getApplication(), "agent_id", "agent.txt", "other", "wx"));

		File login = File.createTempFile("mylogin", ".cf");
		Files.write(login.toPath(), ("\uFEFF[my_login_info]\n# last login\nhis_userid = 42\nhis_username=bob\n"
				+ "[other]\nhis_userid=7\n").getBytes(StandardCharsets.UTF_8));
		assertEquals(42, PokerConf.GetValueInt("his_userid", login.getPath(), "my_login_info"));
		assertEquals(7, PokerConf.GetValueInt("his_userid", login.getPath(), "other"));
		assertEquals("bob", PokerConf.GetValueStr("his_username", login.getPath()));
		assertEquals("none", PokerConf.GetValueStr("his_userpwd", login.getPath(), "my_login_info", "none"));

		File broken = File.createTempFile("broken", ".cf");
		Files.write(broken.toPath(), "his_userid=42\n[my_login_info]\n".getBytes(StandardCharsets.UTF_8));
		assertEquals(-1, PokerConf.GetValueInt("his_userid", broken.getPath(), "my_login_info", "-1"));
		assertEquals("", PokerConf.GetValueStr("x", new File(login.getParent(), "missing.cf").getPath()));
	}
}
