/*
 * Exercises LicenceManager end to end. Each licence is built in memory, written into bytes by save
 * with the private key resource, and read back either by analyzeLicence or by load into a manager.
 * setUp leaves the manager holding a valid licence for the report product that expires a day
 * later, and most tests check lookups against it. Refusals are checked through LicenceException,
 * either by its error code or by a fragment of its message.
 */
package com.cyvonia.bi.authz.licence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyvonia.bi.authz.LicenceException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class LicenceManagerTest {

	private static final String PRODUCT = "report";
	private static final long DAY = 24L * 3600 * 1000;

	private LicenceManager manager;

	@Before
	public void setUp() throws Exception {
		manager = new LicenceManager();
		manager.load(new ByteArrayInputStream(save(licence(System.currentTimeMillis() + DAY))), PRODUCT);
	}

	/**
	 * The module "design" and its package "charts" both define "users" (10 and 99), so lookups
	 * show which one wins; "print" and "reports" exist only in the package.
	 */
	static LicenceInfo licence(long expiryTime) {
		LicenceInfo info = new LicenceInfo();
		info.setExpiryTime(expiryTime);
		info.setTimeStamp(1000L);
		info.setProductId(PRODUCT);
		info.setProductVersion("5.1");
		info.setUserName("张三");
		info.setCompanyName("Acme");
		info.setType(LicenceType.OFFICIAL);
		ModuleInfo module = new ModuleInfo("design", "设计器", "1.0");
		module.addFuncPoint(new FuncPointInfo("users", "用户数", FuncPointType.INTEGER, 10));
		module.addFuncPoint(new FuncPointInfo("export", "导出", FuncPointType.BOOLEAN, true));
		PackageInfo pkg = new PackageInfo("charts", "图表包");
		pkg.addFuncPoint(new FuncPointInfo("users", "用户数", FuncPointType.INTEGER, 99));
		pkg.addFuncPoint(new FuncPointInfo("print", "打印", FuncPointType.BOOLEAN, false));
		pkg.addFuncPoint(new FuncPointInfo("reports", "报表数", FuncPointType.INTEGER, 0));
		module.addPackage(pkg);
		info.getModules().add(module);
		return info;
	}

	/**
	 * Writes the licence with the private key read from the test classpath and returns the bytes,
	 * so tests can load, damage or analyze them without files on disk.
	 */
	static byte[] save(LicenceInfo info) throws LicenceException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		LicenceManager.save(out, LicenceManagerTest.class.getResourceAsStream("/authz.prikey"), info);
		return out.toByteArray();
	}

	/**
	 * Puts the exception's text in the failure message so that a wrong code shows what was thrown.
	 */
	private static void assertCode(int code, LicenceException e) {
		assertEquals(e.toString(), code, e.getErrorCode());
	}

	@Test
	public void savedLicenceAnalyzesBackToEveryField() throws Exception {
		// The expiry lies far in the past, yet analyzeLicence is expected to return every field,
		// unlike load, which refuses an expired licence further down.
		LicenceInfo info = licence(123456789L);
		info.setMachineCodes(Arrays.asList("AA-BB"));
		LicenceInfo read = LicenceManager.analyzeLicence(new ByteArrayInputStream(save(info)));
		assertEquals(123456789L, read.getExpiryTime());
		assertEquals(1000L, read.getTimeStamp());
		assertEquals("5.1", read.getProductVersion());
		assertEquals("张三", read.getUserName());
		// The phone was never set, so the empty default of LicenceInfo comes back as an empty
		// string.
		assertEquals("", read.getUserPhone());
		assertEquals(LicenceType.OFFICIAL, read.getType());
		assertEquals(Arrays.asList("AA-BB"), read.getMachineCodes());
		ModuleInfo module = read.getModules().get(0);
		assertEquals("设计器", module.getTitle());
		assertEquals("1.0", module.getVersion());
		FuncPointInfo users = module.getFuncPoints().get(0);
		assertEquals(FuncPointType.INTEGER, users.getType());
		// The value must come back as an Integer, because assertEquals compares it with a boxed
		// Integer 10.
		assertEquals(10, users.getValue());
		// Index 1 of the package's points is "print", saved as false.
		assertEquals(Boolean.FALSE, module.getPackages().get(0).getFuncPoints().get(1).getValue());
	}

	@Test
	public void licenceWithoutBaseInfoOrTypeStillSavesAndLoads() throws Exception {
		// No base info, type, timestamp or modules are set, so only the defaults of LicenceInfo
		// are written.
		LicenceInfo info = new LicenceInfo();
		info.setExpiryTime(System.currentTimeMillis() + DAY);
		info.setProductId("other");
		info.setProductVersion("1");
		manager.load(new ByteArrayInputStream(save(info)), "other");
		assertNull(manager.getProductLicence("other").getType());
		assertTrue(manager.getProductLicence("other").getModules().isEmpty());
	}

	@Test
	public void saveRefusesMissingProductVersion() {
		// The refusal comes from save itself, so the expiry of 0 never matters.
		LicenceInfo info = licence(0);
		info.setProductVersion("");
		try {
			save(info);
			fail();
		} catch (LicenceException e) {
			assertCode(52, e);
		}
	}

	@Test
	public void loadRefusesExpiredOtherProductAndDamagedFiles() throws Exception {
		try {
			// One millisecond in the past is enough for load to refuse.
			manager.load(new ByteArrayInputStream(save(licence(System.currentTimeMillis() - 1))), PRODUCT);
			fail();
		} catch (LicenceException e) {
			assertCode(2, e);
		}
		try {
			// A valid licence for PRODUCT is refused when loaded under another product id.
			manager.load(new ByteArrayInputStream(save(licence(System.currentTimeMillis() + DAY))), "other");
			fail();
		} catch (LicenceException e) {
			assertCode(15, e);
		}
		byte[] damaged = save(licence(System.currentTimeMillis() + DAY));
		// Flipping the lowest bit of the middle byte corrupts the saved data, which load must
		// detect.
		damaged[damaged.length / 2] ^= 1;
		try {
			manager.load(new ByteArrayInputStream(damaged), PRODUCT);
			fail();
		} catch (LicenceException e) {
			assertCode(11, e);
		}
		// the licence loaded before is still in place
		assertEquals("5.1", manager.getProductLicence(PRODUCT).getProductVersion());
	}

	@Test
	public void validatesExpiryModuleAndMachineCode() throws Exception {
		// Passes because setUp's licence expires a day from now.
		manager.validateExpiry(PRODUCT);
		manager.validateModule(PRODUCT, "design");
		try {
			manager.validateModule(PRODUCT, "mobile");
			fail();
		} catch (LicenceException e) {
			assertCode(15, e);
		}
		// Read twice to show the machine code is stable between calls.
		String code = manager.getMachineCode();
		assertEquals(code, manager.getMachineCode());
		// an empty list places no restriction
		manager.validateMachineCode(PRODUCT, "anything");
		// The manager's own licence is changed in place; the list holds the current code in lower
		// case, so the check must ignore case.
		manager.getProductLicence(PRODUCT).setMachineCodes(Arrays.asList("00-11", code.toLowerCase()));
		manager.validateMachineCode(PRODUCT, code);
		try {
			manager.validateMachineCode(PRODUCT, "22-33");
			fail();
		} catch (LicenceException e) {
			assertTrue(e.getMessage().contains("机器码"));
		}
	}

	@Test
	public void expiryIsCheckedOnEveryLookup() throws Exception {
		// getProductLicence returns the object the manager holds, so backdating it affects the
		// manager, and the next lookup must refuse even though load accepted the licence.
		manager.getProductLicence(PRODUCT).setExpiryTime(System.currentTimeMillis() - 1);
		try {
			manager.getFuncPointValue(PRODUCT, "design", "users");
			fail();
		} catch (LicenceException e) {
			assertCode(2, e);
		}
	}

	@Test
	public void funcPointsOfTheModuleComeBeforeItsPackages() throws Exception {
		// The module's own 10 wins over the package's 99 for the same id.
		assertEquals(10, manager.getFuncPointValue(PRODUCT, "design", "users"));
		// "print" exists only in the package, so the search falls through to it.
		assertEquals(false, manager.getFuncPointValue(PRODUCT, "design", "print"));
		expectRefusal("所属模块", () -> manager.getFuncPointValue(PRODUCT, "mobile", "users"));
		expectRefusal("未授权", () -> manager.getFuncPointValue(PRODUCT, "design", "share"));
	}

	@Test
	public void checkPointForBooleanAndIntegerLimits() throws Exception {
		manager.checkPoint(PRODUCT, "design", "export");
		// The limit is inclusive: 10 against a granted 10 passes, while 11 below is refused.
		manager.checkPoint(PRODUCT, "design", "users", 10);
		// "reports" is granted 0, and even Integer.MAX_VALUE passes against it.
		manager.checkPoint(PRODUCT, "design", "reports", Integer.MAX_VALUE);
		expectRefusal("不允许", () -> manager.checkPoint(PRODUCT, "design", "print"));
		expectRefusal("超过", () -> manager.checkPoint(PRODUCT, "design", "users", 11));
		// A boolean check of an integer point, or an integer check of a boolean one, is refused by
		// its type.
		expectRefusal("不是布尔型", () -> manager.checkPoint(PRODUCT, "design", "users"));
		expectRefusal("不是整型", () -> manager.checkPoint(PRODUCT, "design", "export", 1));
	}

	@Test
	public void productInfoAndRemove() throws Exception {
		String text = manager.getProductLicenceInfo(PRODUCT);
		// The info text must carry the user and company names set in licence().
		assertTrue(text, text.contains("张三") && text.contains("Acme"));
		manager.remove(PRODUCT);
		// After remove, lookups refuse as if nothing were loaded; a null product id gets its own
		// message.
		expectRefusal("授权为空", () -> manager.getProductLicence(PRODUCT));
		expectRefusal("授权为空", () -> manager.getProductLicenceInfo(PRODUCT));
		expectRefusal("不能为空", () -> manager.getProductLicenceInfo(null));
	}

	/**
	 * Lets the lambdas below throw the checked LicenceException.
	 */
	interface Call {
		void run() throws LicenceException;
	}

	/**
	 * Fails unless the call throws a LicenceException whose message contains the fragment; any
	 * other exception propagates and fails the test as well.
	 */
	private static void expectRefusal(String message, Call call) {
		try {
			call.run();
			fail("expected a refusal: " + message);
		} catch (LicenceException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}
}
