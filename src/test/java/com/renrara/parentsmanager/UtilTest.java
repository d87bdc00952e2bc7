package com.renrara.parentsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.renrara.parentsmanager.domain.AppValues;
import com.renrara.parentsmanager.util.AppUtil;
import com.renrara.parentsmanager.util.InputRule;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class UtilTest extends AppTest {
	interface Rule {
		boolean check(Activity activity, EditText field, Animation shake);
	}

	@Test
	public void registeringTakesOnlyAnElevenDigitMobileNumber() throws Exception {
		RegistActivity regist = open(RegistActivity.class, intent(RegistActivity.class)).get();
		EditText phone = regist.findViewById(R.id.userNameEdText);
		for (String bad : new String[] { "1380000000", "23800000004", "1380000000a", "" }) {
			ShadowToast.reset();
			phone.setText(bad);
			regist.registerClick(null);
			assertEquals(bad, "手机号格式不正确", toast());
		}
		phone.setText("19912345678");
		regist.registerClick(null);
		waitUntil(() -> text(regist.findViewById(android.R.id.content), R.id.tv_error).length() > 0);
		assertEquals("该手机号未在学校预留，请联系班主任", text(regist.findViewById(android.R.id.content), R.id.tv_error));
	}

	@Test
	public void userNameRuleCountsAChineseCharacterAsTwo() {
		Rule rule = InputRule::userNameRule;
		assertEquals("账户名未填写", refusal(rule, "  "));
		assertEquals("账户名至少6个字符,一个汉字2个字符", refusal(rule, "李小"));
		assertEquals("账户名至少6个字符,一个汉字2个字符", refusal(rule, "abcde"));
		assertNull(refusal(rule, "李小明"));
		assertNull(refusal(rule, " 家长ab "));
		assertNull(refusal(rule, "一二三四五六七八九十"));
		assertEquals("账户名不能超过20个字符,一个汉字2个字符", refusal(rule, "一二三四五六七八九十a"));
		assertEquals("账户名不能为特殊字符", refusal(rule, "li ming!"));
	}

	@Test
	public void passwordRulesNeedSixCharactersAndTwoEqualEntries() {
		Rule pwd = InputRule::pwdRule;
		assertEquals("密码不能少于6位或超过50位", refusal(pwd, " 12345 "));
		assertNull(refusal(pwd, "123456"));
		assertNull(refusal(pwd, "密码12"));
		Rule sure = (activity, field, shake) -> InputRule.surePwdRule(activity, field("123456 "), field, shake);
		assertNull(refusal(sure, " 123456"));
		assertEquals("两次密码不一致", refusal(sure, "123465"));
	}

	@Test
	public void emailRuleWantsNameAtDottedDomain() {
		Rule rule = InputRule::emailRule;
		assertNull(refusal(rule, " li.ming+school@mail.example.cn "));
		assertEquals("邮箱格式不正确", refusal(rule, "liming@example"));
		assertEquals("邮箱格式不正确", refusal(rule, "li ming@example.cn"));
		assertEquals("邮箱格式不正确", refusal(rule, "@example.cn"));
	}

	@Test
	public void attachmentPathsBecomePictureAddresses() {
		assertEquals(Arrays.asList(AppValues.picUrl + "/upload/homework/1_1.png", AppValues.picUrl + "/upload/homework/1_2.png"),
				AppUtil.picPathString2list("/upload/homework/1_1.png;/upload/homework/1_2.png"));
		assertEquals(Arrays.asList(AppValues.picUrl + "/upload/ask/1_1.png"), AppUtil.picPathString2list("/upload/ask/1_1.png"));
		assertTrue(AppUtil.picPathString2list("").isEmpty());
		assertTrue(AppUtil.picPathString2list("null").isEmpty());
	}

	@Test
	public void unescapeDecodesTheServersEscapedHtml() {
		assertEquals("<p><b>开学典礼</b> 9:00</p>",
				AppUtil.unescape("%3Cp%3E%3Cb%3E%u5F00%u5B66%u5178%u793C%3C/b%3E%209%3A00%3C/p%3E"));
		assertEquals("a+b@c.d/e_f*-", AppUtil.unescape("a+b@c.d/e_f*-"));
		assertEquals("<é>", AppUtil.unescape("%3c%E9%3e"));
		assertEquals("100% %zz", AppUtil.unescape("100%25 %zz"));
	}

	/** Runs the rule on a field holding the value: null when it passes, else its toast (the field must shake). */
	private String refusal(Rule rule, String value) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Animation shake = AnimationUtils.loadAnimation(activity, R.anim.edittextshake);
		EditText field = field(value);
		ShadowToast.reset();
		if (rule.check(activity, field, shake)) {
			assertNull(field.getAnimation());
			assertEquals(0, ShadowToast.shownToastCount());
			return null;
		}
		assertSame(shake, field.getAnimation());
		return toast();
	}

	private EditText field(String value) {
		EditText field = new EditText(app);
		field.setText(value);
		return field;
	}
}
