/*
 * Feeds hand-built JSON to the service parsers. The checks are: any msg other than 1 gives an
 * empty list even when data is present; VoiceService.getJSONlist keeps at most pages times page
 * count entries while getVoiceList keeps all; history is read from msgdata.data; and reading a
 * sign-in answer returns the token and stores the user id.
 */
package sollero.xsdzs.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import sollero.xsdzs.activity.MainTabActivity;
import sollero.xsdzs.json.MylunboService;
import sollero.xsdzs.model.VoiceModel;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

	/**
	 * Builds one voice object with every field the parsers read. Only id and title change from one
	 * id to the next.
	 */
	private static String voice(int id) {
		return "{\"id\":" + id + ",\"special_id\":3,\"title\":\"t" + id + "\",\"file_path\":\"f\",\"file_ext\":\"mp3\","
				+ "\"file_size\":10,\"down_num\":0,\"point\":0,\"play_num\":5,\"img_url\":\"i\",\"intro\":\"in\","
				+ "\"remarks\":\"r\",\"description\":\"d\",\"special_title\":\"st\",\"user_name\":\"u\",\"user_avatar\":\"a\"}";
	}

	@Test
	public void msgOtherThanOneGivesAnEmptyList() throws Exception {
		String refused = "{\"msg\":0,\"msgbox\":\"no\",\"msgdata\":{\"data\":[" + voice(1) + "]}}";
		// The data array is filled, so only msg being 0 can explain an empty result.
		assertTrue(VoiceService.getJSONlist(refused, 1, 20).isEmpty());
		assertTrue(VoiceService.getVoiceList(refused).isEmpty());
		assertTrue(MylunboService.getJSONlist(refused).isEmpty());
		assertTrue(SpecialService.getJSONlist(refused).isEmpty());
		assertTrue(SousuoxqService.getJSONlist(refused).isEmpty());
		assertTrue(BozhuXQService.getJSONlist(refused).isEmpty());
		assertTrue(LuxianXQService.getJSONlist(refused).isEmpty());
		assertTrue(DongtaiService.getJSONlist(refused, 1, 20).isEmpty());
	}

	@Test
	public void voiceListIsCappedAtPagesTimesPageCount() throws Exception {
		StringBuilder data = new StringBuilder();
		for (int i = 1; i <= 5; i++) {
			data.append(i > 1 ? "," : "").append(voice(i));
		}
		String json = "{\"msg\":1,\"msgdata\":{\"data\":[" + data + "]}}";
		// 2 pages of 2 gives a cap of 4, so voice 5 is dropped and t4 comes last. With 2 pages of
		// 10 the cap of 20 keeps all 5.
		List<VoiceModel> capped = VoiceService.getJSONlist(json, 2, 2);
		assertEquals(4, capped.size());
		assertEquals("t4", capped.get(3).getTitle());
		assertEquals("r", capped.get(0).getRemarks());
		assertEquals(5, VoiceService.getJSONlist(json, 2, 10).size());
		assertEquals(5, VoiceService.getVoiceList(json).size());
	}

	@Test
	public void historyIsReadFromMsgdataData() throws Exception {
		List<VoiceModel> history = BofanglishiService.getJSONlist("{\"msg\":1,\"msgdata\":{\"data\":[" + voice(7) + "," + voice(8) + "]}}", 1, 10);
		assertEquals(2, history.size());
		assertEquals(7, history.get(0).getId());
		assertEquals("d", history.get(1).getDescription());
	}

	@Test
	public void signInAnswerGivesTheTokenAndSetsTheUserId() throws Exception {
		// Besides returning the token, this sets the static MainTabActivity.userId to the answer's
		// userid.
		assertEquals("tok", XinglangService.getJSONusertoken("{\"usertoken\":\"tok\",\"userid\":\"12\"}"));
		assertEquals("12", MainTabActivity.userId);
	}
}
