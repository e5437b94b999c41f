/*
 * Defines 1,297 named int constants inside the nested class IdResources; the outer class holds
 * nothing else. Values run upward by one per field in listed order, from 2131296256 at ALT to
 * 2131297552 at year, so no two fields share a value. Names are listed in character-code order:
 * uppercase names first, then lowercase, with '_' after uppercase letters and digits but before
 * lowercase ones. There are no methods, no mutable state and no required call order. Callers only
 * read constants such as AppResources.IdResources.toolbar.
 */
package com.dradelix.app;

/**
 * The outer class declares no fields or methods of its own, so callers always reach these numbers
 * through the nested IdResources class. Because it is final it cannot be subclassed. Nothing here
 * depends on an instance being created.
 */
public final class AppResources {
	/**
	 * The nested class is static, so a constant is read as AppResources.IdResources.name without
	 * any outer instance. Each member is a static final int initialised from a literal, which
	 * makes it a constant variable. The Java compiler copies such values into the classes that use
	 * them. If a literal here changes, classes compiled against the old value keep it until they
	 * are recompiled.
	 */
	public static final class IdResources {
		/**
		 * ALT holds the lowest value, 2131296256. Every later field is this base plus its
		 * zero-based position in the list. For example, year is at position 1296, which gives
		 * 2131296256 + 1296 = 2131297552. Uppercase names sort before lowercase ones, so ALT
		 * through SYM fill the first fifteen values, 2131296256 to 2131296270.
		 */
		public static final int ALT = 2131296256;

		/**
		 * AutoFillLayout (2131296257) comes before AutofillSwitch (2131296258) because 'F' (70)
		 * sorts below 'f' (102). Java names are case-sensitive, so the two spellings are separate
		 * constants and cannot stand in for each other.
		 */
		public static final int AutoFillLayout = 2131296257;

		/**
		 * AutofillSwitch is a different constant from the lowercase autofillCard (2131296393).
		 * Code that looks for one of them will not match the other's value.
		 */
		public static final int AutofillSwitch = 2131296258;

		public static final int BrowserFillLayout = 2131296259;

		public static final int BrowserFillSwitch = 2131296260;

		public static final int CTRL = 2131296261;

		public static final int FUNCTION = 2131296262;

		public static final int META = 2131296263;

		public static final int MiPermissionLayout = 2131296264;

		/**
		 * NO_DEBUG keeps its underscore and capitals as written. Like the other uppercase names,
		 * it sorts ahead of every lowercase name.
		 */
		public static final int NO_DEBUG = 2131296265;

		public static final int SHIFT = 2131296266;

		/**
		 * SHOW_ALL, SHOW_PATH and SHOW_PROGRESS are three adjacent values, 2131296267 to
		 * 2131296269. They sort by the text after the shared "SHOW_" prefix: ALL, then PATH, then
		 * PROGRESS.
		 */
		public static final int SHOW_ALL = 2131296267;

		public static final int SHOW_PATH = 2131296268;

		public static final int SHOW_PROGRESS = 2131296269;

		public static final int SYM = 2131296270;

		/**
		 * about is the first lowercase name. It takes 2131296271, which is the base plus the
		 * fifteen uppercase entries before it.
		 */
		public static final int about = 2131296271;

		public static final int accelerate = 2131296272;

		public static final int accessibilityGuide = 2131296273;

		public static final int accessibilityGuideImage = 2131296274;

		public static final int accessibilityGuideText1 = 2131296275;

		public static final int accessibilityServiceContainer = 2131296276;

		public static final int accessibilityServiceStatusBar = 2131296277;

		public static final int accessibilityServiceStatusBarDivider = 2131296278;

		/**
		 * accessibility_action_clickable_span (2131296279) comes before the custom-action block
		 * because "action" sorts below "custom" at the first letter where they differ.
		 */
		public static final int accessibility_action_clickable_span = 2131296279;

		/**
		 * The accessibility_custom_action fields cover 32 values, 2131296280 to 2131296311. Their
		 * suffixes sort as text, not as numbers: 0, 1, 10 to 19, 2, 20 to 29, 3, 30, 31, then 4 to
		 * 9. So the value for suffix n is not 2131296280 + n. For example, _1 is 2131296281 but
		 * _10 is 2131296282. Code that maps an index to one of these must list the constants
		 * explicitly rather than add n to _0.
		 */
		public static final int accessibility_custom_action_0 = 2131296280;

		public static final int accessibility_custom_action_1 = 2131296281;

		/**
		 * _10 sits right after _1 at 2131296282, since "10" sorts below "2" as text. Ten positions
		 * later, _19 ends at 2131296291.
		 */
		public static final int accessibility_custom_action_10 = 2131296282;

		public static final int accessibility_custom_action_11 = 2131296283;

		public static final int accessibility_custom_action_12 = 2131296284;

		public static final int accessibility_custom_action_13 = 2131296285;

		public static final int accessibility_custom_action_14 = 2131296286;

		public static final int accessibility_custom_action_15 = 2131296287;

		public static final int accessibility_custom_action_16 = 2131296288;

		public static final int accessibility_custom_action_17 = 2131296289;

		public static final int accessibility_custom_action_18 = 2131296290;

		public static final int accessibility_custom_action_19 = 2131296291;

		/**
		 * _2 only comes after the whole _10 to _19 run, at 2131296292. Adding 2 to _0's value
		 * (2131296280) gives 2131296282, which is _10, not _2.
		 */
		public static final int accessibility_custom_action_2 = 2131296292;

		public static final int accessibility_custom_action_20 = 2131296293;

		public static final int accessibility_custom_action_21 = 2131296294;

		public static final int accessibility_custom_action_22 = 2131296295;

		public static final int accessibility_custom_action_23 = 2131296296;

		public static final int accessibility_custom_action_24 = 2131296297;

		public static final int accessibility_custom_action_25 = 2131296298;

		public static final int accessibility_custom_action_26 = 2131296299;

		public static final int accessibility_custom_action_27 = 2131296300;

		public static final int accessibility_custom_action_28 = 2131296301;

		public static final int accessibility_custom_action_29 = 2131296302;

		/**
		 * _3 likewise follows _29. Its value is 2131296303, and _30 and _31 follow at 2131296304
		 * and 2131296305.
		 */
		public static final int accessibility_custom_action_3 = 2131296303;

		public static final int accessibility_custom_action_30 = 2131296304;

		public static final int accessibility_custom_action_31 = 2131296305;

		public static final int accessibility_custom_action_4 = 2131296306;

		public static final int accessibility_custom_action_5 = 2131296307;

		public static final int accessibility_custom_action_6 = 2131296308;

		public static final int accessibility_custom_action_7 = 2131296309;

		public static final int accessibility_custom_action_8 = 2131296310;

		/**
		 * _9 closes the custom-action block at 2131296311. accountInput takes the next value,
		 * 2131296312, so a range check over this block must stop at _9's value.
		 */
		public static final int accessibility_custom_action_9 = 2131296311;

		public static final int accountInput = 2131296312;

		public static final int accountLayout = 2131296313;

		public static final int achievementCheckImage = 2131296314;

		public static final int achievementDescription = 2131296315;

		public static final int achievementDetailImage = 2131296316;

		public static final int achievementImage = 2131296317;

		public static final int achievementTitle = 2131296318;

		public static final int achievements = 2131296319;

		public static final int achievementsRecyclerView = 2131296320;

		/**
		 * action0 (2131296321) comes before actionButton (2131296322) because the digit '0' (48)
		 * sorts below 'B' (66).
		 */
		public static final int action0 = 2131296321;

		public static final int actionButton = 2131296322;

		/**
		 * actionContainer (2131296323) and the later action_container (2131296335) are separate
		 * values. Passing one where the other is expected finds a different entry.
		 */
		public static final int actionContainer = 2131296323;

		public static final int actionContainer1 = 2131296324;

		public static final int actionStep1 = 2131296325;

		public static final int actionStep2 = 2131296326;

		/**
		 * actionTail (2131296327) is the last camel-case "action" name. action_bar follows at
		 * 2131296328 because '_' (95) sorts above 'T' (84) but below lowercase letters.
		 */
		public static final int actionTail = 2131296327;

		/**
		 * The action_bar… names form a run of seven values, 2131296328 to 2131296334. They sort
		 * among themselves by the text after "action_bar", with the bare name first.
		 */
		public static final int action_bar = 2131296328;

		public static final int action_bar_activity_content = 2131296329;

		public static final int action_bar_container = 2131296330;

		public static final int action_bar_root = 2131296331;

		public static final int action_bar_spinner = 2131296332;

		public static final int action_bar_subtitle = 2131296333;

		public static final int action_bar_title = 2131296334;

		/**
		 * action_container takes 2131296335. It ranks between action_bar_title and
		 * action_context_bar because "cont" ranks below "conte" and "contex" by length once the
		 * shared letters run out.
		 */
		public static final int action_container = 2131296335;

		public static final int action_context_bar = 2131296336;

		public static final int action_divider = 2131296337;

		public static final int action_image = 2131296338;

		public static final int action_menu_divider = 2131296339;

		public static final int action_menu_presenter = 2131296340;

		public static final int action_mode_bar = 2131296341;

		public static final int action_mode_bar_stub = 2131296342;

		public static final int action_mode_close_button = 2131296343;

		public static final int action_text = 2131296344;

		public static final int actions = 2131296345;

		public static final int activity_chooser_view_content = 2131296346;

		public static final int add = 2131296347;

		public static final int addButton = 2131296348;

		public static final int addContact = 2131296349;

		public static final int addContactActionContainer = 2131296350;

		public static final int addContactDivider = 2131296351;

		public static final int addContactEmpty = 2131296352;

		public static final int addContactEmptyLogo = 2131296353;

		public static final int addContactGuide = 2131296354;

		public static final int addContactGuideAddIcon = 2131296355;

		public static final int addContactGuideText0 = 2131296356;

		public static final int addContactGuideText1 = 2131296357;

		public static final int addContactGuideText2 = 2131296358;

		public static final int addContactLogo = 2131296359;

		public static final int addContactPrompt = 2131296360;

		public static final int addFirstCardLayout = 2131296361;

		public static final int addGroupEmpty = 2131296362;

		public static final int addGroupEmptyLogo = 2131296363;

		public static final int addOtpButton = 2131296364;

		public static final int addPassword = 2131296365;

		public static final int agreements = 2131296366;

		public static final int airlogin = 2131296367;

		public static final int airloginStatus = 2131296368;

		public static final int alertCmsDialogContent = 2131296369;

		public static final int alertText = 2131296370;

		public static final int alertTitle = 2131296371;

		public static final int aliasPrompt = 2131296372;

		public static final int aliasTextView = 2131296373;

		public static final int aligned = 2131296374;

		public static final int all = 2131296375;

		public static final int always = 2131296376;

		public static final int animateToEnd = 2131296377;

		public static final int animateToStart = 2131296378;

		public static final int anticipate = 2131296379;

		public static final int appBarLayout = 2131296380;

		public static final int appGuardLayout = 2131296381;

		public static final int appGuardSettingTitle = 2131296382;

		public static final int appbar = 2131296383;

		public static final int asConfigured = 2131296384;

		public static final int async = 2131296385;

		public static final int attentionLayout = 2131296386;

		public static final int auto = 2131296387;

		public static final int autoComplete = 2131296388;

		public static final int autoCompleteToEnd = 2131296389;

		public static final int autoCompleteToStart = 2131296390;

		public static final int autoLockLayout = 2131296391;

		public static final int autoWebView = 2131296392;

		/**
		 * autofillCard (2131296393) differs from AutofillSwitch and AutoFillLayout only in letter
		 * case. It appears much later because lowercase names sort after every uppercase one.
		 */
		public static final int autofillCard = 2131296393;

		public static final int backButton = 2131296394;

		public static final int backHome = 2131296395;

		public static final int backgroundImage = 2131296396;

		public static final int backupBar = 2131296397;

		public static final int backupBarDivider = 2131296398;

		public static final int backupData = 2131296399;

		public static final int backupProgressBar = 2131296400;

		public static final int backupSetting = 2131296401;

		public static final int backupTimeTextView = 2131296402;

		public static final int barrier = 2131296403;

		public static final int baseline = 2131296404;

		public static final int beginning = 2131296405;

		public static final int bioLayout = 2131296406;

		public static final int bioPrompt = 2131296407;

		public static final int biometricLayout = 2131296408;

		public static final int biometricSubtitle = 2131296409;

		public static final int biometricTitle = 2131296410;

		public static final int blocking = 2131296411;

		public static final int bookmarkTitle = 2131296412;

		public static final int border = 2131296413;

		public static final int bottom = 2131296414;

		public static final int bottomNavigationBar = 2131296415;

		public static final int bottomSettingsTab = 2131296416;

		public static final int bottomVaultTab = 2131296417;

		public static final int bottomVpimTab = 2131296418;

		public static final int bounce = 2131296419;

		public static final int btnAction = 2131296420;

		public static final int btnBind = 2131296421;

		/**
		 * btnCancel (2131296422), buttonCancel (2131296447), cancel (2131296456) and cancel_button
		 * (2131296459) are four distinct values. Each is its own constant, so swapping one for
		 * another yields a different number.
		 */
		public static final int btnCancel = 2131296422;

		public static final int btnChallenge = 2131296423;

		public static final int btnClose = 2131296424;

		public static final int btnConn = 2131296425;

		public static final int btnContinue = 2131296426;

		public static final int btnEmptyGoVault = 2131296427;

		public static final int btnGuideConfirm = 2131296428;

		public static final int btnMiPermission = 2131296429;

		public static final int btnRegister = 2131296430;

		public static final int btnSend = 2131296431;

		public static final int btnSubmit = 2131296432;

		public static final int btnUnbind = 2131296433;

		/**
		 * button (2131296434) sits just before the two-digit button fields. button00 therefore
		 * takes the next value, 2131296435.
		 */
		public static final int button = 2131296434;

		/**
		 * The twelve button fields with two digits run from button00 at 2131296435 to button32 at
		 * 2131296446, first digit 0 to 3 and second digit 0 to 2. Text order matches
		 * row-then-column order here, so buttonRC = 2131296435 + 3×R + C. For example, button21 =
		 * 2131296435 + 6 + 1 = 2131296442. This sum holds only while no new name sorts between
		 * them.
		 */
		public static final int button00 = 2131296435;

		public static final int button01 = 2131296436;

		public static final int button02 = 2131296437;

		public static final int button10 = 2131296438;

		public static final int button11 = 2131296439;

		public static final int button12 = 2131296440;

		public static final int button20 = 2131296441;

		public static final int button21 = 2131296442;

		public static final int button22 = 2131296443;

		public static final int button30 = 2131296444;

		public static final int button31 = 2131296445;

		/**
		 * button32 ends the grid at 2131296446 = 2131296435 + 9 + 2. buttonCancel directly follows
		 * at 2131296447, so a loop over the grid must stop at 2131296446.
		 */
		public static final int button32 = 2131296446;

		public static final int buttonCancel = 2131296447;

		public static final int buttonDecrypt = 2131296448;

		public static final int buttonDelete = 2131296449;

		public static final int buttonEncrypt = 2131296450;

		public static final int buttonImage = 2131296451;

		public static final int buttonPanel = 2131296452;

		public static final int buttonScan = 2131296453;

		public static final int calendar_days_header = 2131296454;

		public static final int calendar_frame = 2131296455;

		public static final int cancel = 2131296456;

		public static final int cancelSearch = 2131296457;

		public static final int cancel_action = 2131296458;

		public static final int cancel_button = 2131296459;

		public static final int cardAction = 2131296460;

		public static final int cardDescribe1 = 2131296461;

		public static final int cardDescribe2 = 2131296462;

		public static final int cardNameInput = 2131296463;

		public static final int cardNameLayout = 2131296464;

		public static final int center = 2131296465;

		public static final int center_horizontal = 2131296466;

		public static final int center_vertical = 2131296467;

		public static final int chain = 2131296468;

		public static final int chains = 2131296469;

		public static final int changeVpimId = 2131296470;

		/**
		 * charView00 to charView32 repeat the same 4-by-3 layout, starting at 2131296471.
		 * charViewRC = 2131296471 + 3×R + C. For example, charView12 = 2131296471 + 3 + 2 =
		 * 2131296476.
		 */
		public static final int charView00 = 2131296471;

		public static final int charView01 = 2131296472;

		public static final int charView02 = 2131296473;

		public static final int charView10 = 2131296474;

		public static final int charView11 = 2131296475;

		public static final int charView12 = 2131296476;

		public static final int charView20 = 2131296477;

		public static final int charView21 = 2131296478;

		public static final int charView22 = 2131296479;

		public static final int charView30 = 2131296480;

		public static final int charView31 = 2131296481;

		/**
		 * charView32 is 2131296482, the top of the charView grid.
		 */
		public static final int charView32 = 2131296482;

		/**
		 * characterContainer takes 2131296483, just past charView32. Code that steps through the
		 * grid by adding to charView00 would land on this unrelated constant at offset 12.
		 */
		public static final int characterContainer = 2131296483;

		public static final int chatButton = 2131296484;

		public static final int checkButton = 2131296485;

		public static final int checkUpdate = 2131296486;

		public static final int checkbox = 2131296487;

		public static final int checked = 2131296488;

		public static final int chip = 2131296489;

		public static final int chip_group = 2131296490;

		public static final int chronometer = 2131296491;

		public static final int circular = 2131296492;

		public static final int classicSkinBackground = 2131296493;

		public static final int classicSkinBottomDivider = 2131296494;

		public static final int classicSkinContainer = 2131296495;

		public static final int classicSkinSelectButton = 2131296496;

		public static final int classicSkinSelected = 2131296497;

		public static final int classicSkinTopDivider = 2131296498;

		public static final int cleanData = 2131296499;

		public static final int cleanDescription = 2131296500;

		public static final int cleanLabel = 2131296501;

		public static final int cleanSearchBar = 2131296502;

		public static final int cleanSearchTextButton = 2131296503;

		public static final int cleanText = 2131296504;

		public static final int clear_text = 2131296505;

		public static final int clip_horizontal = 2131296506;

		public static final int clip_vertical = 2131296507;

		public static final int closeButton = 2131296508;

		public static final int collapseActionView = 2131296509;

		public static final int column = 2131296510;

		public static final int column_reverse = 2131296511;

		/**
		 * confirm (2131296512), confirmButton (2131296513), confirmLayout (2131296514) and
		 * confirm_button (2131296515) are adjacent but separate. confirm_button comes last because
		 * '_' sorts above 'B' and 'L'.
		 */
		public static final int confirm = 2131296512;

		public static final int confirmButton = 2131296513;

		public static final int confirmLayout = 2131296514;

		public static final int confirm_button = 2131296515;

		public static final int console = 2131296516;

		public static final int contactAliasText = 2131296517;

		public static final int contactIdText = 2131296518;

		public static final int contacts = 2131296519;

		public static final int contactsContainer = 2131296520;

		public static final int contactsCountTextView = 2131296521;

		public static final int contactsLabelContainer = 2131296522;

		public static final int contactsRecyclerView = 2131296523;

		/**
		 * container, content and contentContainer take 2131296524 to 2131296526. The underscored
		 * content_container comes three places later at 2131296529, after contentPanel and
		 * contentView.
		 */
		public static final int container = 2131296524;

		public static final int content = 2131296525;

		public static final int contentContainer = 2131296526;

		public static final int contentPanel = 2131296527;

		public static final int contentView = 2131296528;

		/**
		 * content_container (2131296529) and contentContainer (2131296526) differ only by the
		 * underscore, and they are different values.
		 */
		public static final int content_container = 2131296529;

		public static final int coordinator = 2131296530;

		public static final int copy = 2131296531;

		public static final int copyCipherFileTextButton = 2131296532;

		public static final int copyCipherTextButton = 2131296533;

		public static final int copyNickNameButton = 2131296534;

		public static final int copyOtpButton = 2131296535;

		public static final int copyPasswordButton = 2131296536;

		public static final int copyPlaintTextButton = 2131296537;

		public static final int copyText = 2131296538;

		public static final int copyUsernameButton = 2131296539;

		public static final int cos = 2131296540;

		public static final int count = 2131296541;

		public static final int countdownIndicator = 2131296542;

		public static final int countdownSecondTextView = 2131296543;

		public static final int custom = 2131296544;

		public static final int customPanel = 2131296545;

		public static final int customizeVpimId = 2131296546;

		public static final int cut = 2131296547;

		public static final int dalAllUrls = 2131296548;

		public static final int dalCheckRequirementContainer = 2131296549;

		public static final int dalDisabled = 2131296550;

		public static final int dalLoginOnly = 2131296551;

		public static final int datasetName = 2131296552;

		public static final int date = 2131296553;

		public static final int datePrompt = 2131296554;

		public static final int date_picker_actions = 2131296555;

		public static final int date_picker_header = 2131296556;

		public static final int date_picker_header_title = 2131296557;

		public static final int day = 2131296558;

		public static final int decelerate = 2131296559;

		public static final int decelerateAndComplete = 2131296560;

		public static final int decode = 2131296561;

		public static final int decode_failed = 2131296562;

		public static final int decode_succeeded = 2131296563;

		public static final int decor_content_parent = 2131296564;

		public static final int decryptButton = 2131296565;

		public static final int decryptFile = 2131296566;

		public static final int decryptFileActionContainer = 2131296567;

		public static final int default_activity_button = 2131296568;

		public static final int delete = 2131296569;

		public static final int deleteButton = 2131296570;

		public static final int deleteContactButton = 2131296571;

		public static final int deltaRelative = 2131296572;

		public static final int description = 2131296573;

		public static final int descriptionLayout = 2131296574;

		public static final int design_bottom_sheet = 2131296575;

		public static final int design_menu_item_action_area = 2131296576;

		public static final int design_menu_item_action_area_stub = 2131296577;

		public static final int design_menu_item_text = 2131296578;

		public static final int design_navigation_view = 2131296579;

		public static final int developerSettings = 2131296580;

		public static final int dialogAction = 2131296581;

		public static final int dialogActionButton = 2131296582;

		public static final int dialogClose = 2131296583;

		public static final int dialogContent = 2131296584;

		public static final int dialogInput = 2131296585;

		public static final int dialogTitle = 2131296586;

		public static final int dialog_button = 2131296587;

		public static final int diceButton = 2131296588;

		public static final int dimensions = 2131296589;

		public static final int direct = 2131296590;

		public static final int disableEncryptButton = 2131296591;

		public static final int disableEncryptButtonIcon = 2131296592;

		public static final int disableEncryptButtonLeftText = 2131296593;

		public static final int disableEncryptButtonRightText = 2131296594;

		public static final int disableHome = 2131296595;

		/**
		 * divide1 (2131296596) is spelled without the 'r'. It sorts before divider (2131296597)
		 * because '1' ranks below 'r'. It is a separate constant from divider1 (2131296598).
		 */
		public static final int divide1 = 2131296596;

		public static final int divider = 2131296597;

		/**
		 * divider1 to divider7 are consecutive, 2131296598 to 2131296604, so dividerN = 2131296597
		 * + N for N from 1 to 7. The value at N = 0 is the plain divider constant, not a divider0.
		 */
		public static final int divider1 = 2131296598;

		public static final int divider2 = 2131296599;

		public static final int divider3 = 2131296600;

		public static final int divider4 = 2131296601;

		public static final int divider5 = 2131296602;

		public static final int divider6 = 2131296603;

		/**
		 * divider7 ends the numbered dividers at 2131296604. The named dividers start one value
		 * later.
		 */
		public static final int divider7 = 2131296604;

		/**
		 * dividerAbout to dividerWechat take 2131296605 to 2131296630. They are ordered only by
		 * the text after "divider", so their values say nothing about where the views appear.
		 */
		public static final int dividerAbout = 2131296605;

		public static final int dividerAchievements = 2131296606;

		public static final int dividerAgreements = 2131296607;

		public static final int dividerAirlogin = 2131296608;

		public static final int dividerAppGuard = 2131296609;

		public static final int dividerAutoLock = 2131296610;

		public static final int dividerBackup = 2131296611;

		public static final int dividerBrowserFill = 2131296612;

		public static final int dividerDev = 2131296613;

		public static final int dividerFills = 2131296614;

		public static final int dividerHelp = 2131296615;

		public static final int dividerImprove = 2131296616;

		public static final int dividerLinkedApp = 2131296617;

		public static final int dividerNotes = 2131296618;

		public static final int dividerOtp = 2131296619;

		public static final int dividerPassword = 2131296620;

		public static final int dividerPermission = 2131296621;

		public static final int dividerPrivacy = 2131296622;

		public static final int dividerRecoverLayout = 2131296623;

		public static final int dividerRecoverTitle = 2131296624;

		public static final int dividerSecure = 2131296625;

		public static final int dividerUpdate = 2131296626;

		public static final int dividerUrl = 2131296627;

		public static final int dividerUsername = 2131296628;

		public static final int dividerVault = 2131296629;

		/**
		 * dividerWechat is the last divider name, at 2131296630. done follows at 2131296631.
		 */
		public static final int dividerWechat = 2131296630;

		public static final int done = 2131296631;

		public static final int doneButton = 2131296632;

		public static final int doneButtonInSuccess = 2131296633;

		public static final int dotContainer = 2131296634;

		public static final int down = 2131296635;

		public static final int dragDown = 2131296636;

		public static final int dragLeft = 2131296637;

		public static final int dragRight = 2131296638;

		public static final int dragUp = 2131296639;

		public static final int dropdown_menu = 2131296640;

		public static final int dynamic = 2131296641;

		public static final int easeIn = 2131296642;

		public static final int easeInOut = 2131296643;

		public static final int easeOut = 2131296644;

		public static final int edit = 2131296645;

		public static final int editAlias = 2131296646;

		public static final int editEmail = 2131296647;

		public static final int editOptionsLayout = 2131296648;

		public static final int edit_query = 2131296649;

		public static final int emailEditContainer = 2131296650;

		public static final int emailPrompt = 2131296651;

		public static final int emailTextView = 2131296652;

		public static final int emojiSkinBackground = 2131296653;

		public static final int emojiSkinBottomDivider = 2131296654;

		public static final int emojiSkinContainer = 2131296655;

		public static final int emojiSkinSelectButton = 2131296656;

		public static final int emojiSkinSelected = 2131296657;

		public static final int emojiSkinTopDivider = 2131296658;

		public static final int emptyContact = 2131296659;

		public static final int emptyContactPrompt = 2131296660;

		public static final int emptyContactView = 2131296661;

		public static final int emptyContainer = 2131296662;

		public static final int emptyImage = 2131296663;

		public static final int emptyLayout = 2131296664;

		public static final int emptySearchEntry = 2131296665;

		public static final int emptyTagContainer = 2131296666;

		public static final int emptyVaultLabel1 = 2131296667;

		public static final int emptyVaultLabel2 = 2131296668;

		public static final int emptyVaultLabel3 = 2131296669;

		public static final int enableBackupSwitch = 2131296670;

		public static final int enableBioSwitch = 2131296671;

		public static final int enableButton = 2131296672;

		public static final int encryptBar = 2131296673;

		public static final int encryptButton = 2131296674;

		public static final int end = 2131296675;

		public static final int end_padder = 2131296676;

		public static final int enterAlways = 2131296677;

		public static final int enterAlwaysCollapsed = 2131296678;

		public static final int enterButton = 2131296679;

		public static final int entrancesContainer = 2131296680;

		public static final int errorTextView = 2131296681;

		public static final int etAesKey = 2131296682;

		public static final int etConfirm = 2131296683;

		public static final int etContent = 2131296684;

		public static final int etExtensionId = 2131296685;

		public static final int etFirstInput = 2131296686;

		public static final int etGenPassword = 2131296687;

		public static final int etName = 2131296688;

		public static final int etSearch = 2131296689;

		public static final int etUri = 2131296690;

		public static final int etVerifyPwd = 2131296691;

		public static final int exitUntilCollapsed = 2131296692;

		public static final int expandMoreButton = 2131296693;

		public static final int expand_activities_button = 2131296694;

		public static final int expanded_menu = 2131296695;

		public static final int expireTimeContainer = 2131296696;

		public static final int expireTimeIndicator = 2131296697;

		public static final int expireTimeText = 2131296698;

		public static final int exportData = 2131296699;

		public static final int exportDataSettings = 2131296700;

		public static final int exportSuccessPrompt = 2131296701;

		public static final int exportingPrompt = 2131296702;

		public static final int fab_expand_menu_button = 2131296703;

		public static final int fab_label = 2131296704;

		public static final int fade = 2131296705;

		public static final int favicon = 2131296706;

		public static final int fileContainer = 2131296707;

		public static final int fileContent = 2131296708;

		public static final int fileIcon = 2131296709;

		public static final int fileName = 2131296710;

		public static final int fileNameInput = 2131296711;

		public static final int fileNameText = 2131296712;

		public static final int fileNameTextView = 2131296713;

		public static final int filePathContainer = 2131296714;

		public static final int filePathPrompt = 2131296715;

		public static final int filePathText = 2131296716;

		public static final int filePrompt = 2131296717;

		public static final int fileSize = 2131296718;

		public static final int fileSizeTextView = 2131296719;

		public static final int fill = 2131296720;

		public static final int fillSettings = 2131296721;

		public static final int fillWithAnimation = 2131296722;

		public static final int fill_horizontal = 2131296723;

		public static final int fill_vertical = 2131296724;

		public static final int filled = 2131296725;

		public static final int filterList = 2131296726;

		public static final int filter_chip = 2131296727;

		public static final int fingerprint_description = 2131296728;

		public static final int fingerprint_dialog_root = 2131296729;

		public static final int fingerprint_error = 2131296730;

		public static final int fingerprint_icon = 2131296731;

		public static final int fingerprint_subtitle = 2131296732;

		public static final int finishButton = 2131296733;

		public static final int fitToContents = 2131296734;

		public static final int fixed = 2131296735;

		public static final int flex_end = 2131296736;

		public static final int flex_start = 2131296737;

		public static final int flip = 2131296738;

		public static final int floatButton = 2131296739;

		public static final int floatButtonCloseImage = 2131296740;

		public static final int floatButtonImage = 2131296741;

		public static final int focusDummy = 2131296742;

		public static final int forever = 2131296743;

		public static final int gatherDescription = 2131296744;

		public static final int gatherLabel = 2131296745;

		public static final int generateBackupIdButton = 2131296746;

		public static final int generateBackupIdRoot = 2131296747;

		public static final int generateLayout = 2131296748;

		public static final int getuiStatus = 2131296749;

		public static final int ghost_view = 2131296750;

		public static final int glide_custom_view_target_tag = 2131296751;

		public static final int gone = 2131296752;

		public static final int gotoAccessibilitySettingButton = 2131296753;

		public static final int gotoSettingButton = 2131296754;

		public static final int graph = 2131296755;

		public static final int graph_wrap = 2131296756;

		public static final int groupAddOtp = 2131296757;

		public static final int groupBind = 2131296758;

		public static final int groupConfirm = 2131296759;

		public static final int groupLinkedApps = 2131296760;

		public static final int groupNameContainer = 2131296761;

		public static final int groupNameInput = 2131296762;

		public static final int groupNameLayout = 2131296763;

		public static final int groupNameTextView = 2131296764;

		public static final int groupNotes = 2131296765;

		public static final int groupOtp = 2131296766;

		public static final int groupPassword = 2131296767;

		public static final int groupProgress = 2131296768;

		public static final int groupReport = 2131296769;

		public static final int groupUrl = 2131296770;

		/**
		 * groupUsername (2131296771) is followed by group_divider (2131296772). The underscore
		 * name comes after every camel-case "group" name because '_' ranks above uppercase
		 * letters.
		 */
		public static final int groupUsername = 2131296771;

		public static final int group_divider = 2131296772;

		/**
		 * groups (2131296773) sorts after group_divider because 's' (115) ranks above '_' (95).
		 */
		public static final int groups = 2131296773;

		public static final int guideImage = 2131296774;

		public static final int guideline = 2131296775;

		public static final int guidelineMiddle = 2131296776;

		public static final int guidelineMiddle1 = 2131296777;

		public static final int guidelineMiddle2 = 2131296778;

		public static final int height_bias = 2131296779;

		public static final int helpAndFeedback = 2131296780;

		public static final int helpButton = 2131296781;

		public static final int helpContainer = 2131296782;

		public static final int helpVideo = 2131296783;

		public static final int helpVideoButton = 2131296784;

		public static final int helpVideoContainer = 2131296785;

		public static final int helpVideoCover = 2131296786;

		public static final int helpVideoIcon = 2131296787;

		public static final int helpVideoImageView = 2131296788;

		public static final int helpVideoText = 2131296789;

		public static final int hideable = 2131296790;

		public static final int hintTextFile = 2131296791;

		public static final int hintTextSplit1 = 2131296792;

		public static final int hintTextSplit2 = 2131296793;

		public static final int hintTextSplit3 = 2131296794;

		public static final int historyContainer = 2131296795;

		public static final int historyDividerBottom = 2131296796;

		public static final int historyEnterIndicator = 2131296797;

		public static final int home = 2131296798;

		public static final int homeAsUp = 2131296799;

		public static final int horizontal = 2131296800;

		public static final int horizontalDivider = 2131296801;

		public static final int hour = 2131296802;

		public static final int icon = 2131296803;

		public static final int icon_frame = 2131296804;

		public static final int icon_group = 2131296805;

		public static final int ifRoom = 2131296806;

		public static final int ignore = 2131296807;

		public static final int ignoreAddContact = 2131296808;

		public static final int ignoreFileDecrypt = 2131296809;

		public static final int image = 2131296810;

		public static final int image1 = 2131296811;

		public static final int image2 = 2131296812;

		public static final int imageContainer = 2131296813;

		public static final int imageLogo = 2131296814;

		public static final int imageView = 2131296815;

		public static final int imgLaptop = 2131296816;

		public static final int importButton = 2131296817;

		public static final int importData = 2131296818;

		public static final int importPassword = 2131296819;

		public static final int importPrivateKey = 2131296820;

		public static final int improveSettingLayout = 2131296821;

		public static final int improveSwitch = 2131296822;

		public static final int includeToolbar = 2131296823;

		public static final int indicateText = 2131296824;

		public static final int info = 2131296825;

		public static final int informationText = 2131296826;

		public static final int initDataProgressBarContainer = 2131296827;

		public static final int inputContainer = 2131296828;

		public static final int inputFileNameContainer = 2131296829;

		public static final int inputFileNameLayout = 2131296830;

		public static final int inputFileNamePrompt = 2131296831;

		public static final int inputPasswordAgainContainer = 2131296832;

		public static final int inputPasswordAgainLayout = 2131296833;

		public static final int inputPasswordContainer = 2131296834;

		public static final int inputPasswordLayout = 2131296835;

		public static final int inputPasswordPrompt = 2131296836;

		public static final int invisible = 2131296837;

		public static final int invitationContainer = 2131296838;

		public static final int inviteContact = 2131296839;

		public static final int italic = 2131296840;

		public static final int itemContent = 2131296841;

		public static final int item_pass_info_card = 2131296842;

		public static final int item_touch_helper_previous_elevation = 2131296843;

		public static final int itemsLayout = 2131296844;

		public static final int ivAdd = 2131296845;

		public static final int ivArrow = 2131296846;

		public static final int ivAssistClose = 2131296847;

		public static final int ivBindStatus = 2131296848;

		public static final int ivBioClose = 2131296849;

		public static final int ivBiometric = 2131296850;

		public static final int ivBrowserIcon = 2131296851;

		public static final int ivClose = 2131296852;

		public static final int ivCodeClose = 2131296853;

		public static final int ivConfirm = 2131296854;

		public static final int ivCorner = 2131296855;

		public static final int ivEmptyCardImg = 2131296856;

		public static final int ivEmptyTag = 2131296857;

		public static final int ivFill = 2131296858;

		public static final int ivGenClose = 2131296859;

		public static final int ivGenRefresh = 2131296860;

		public static final int ivImportLoading = 2131296861;

		public static final int ivImportReport = 2131296862;

		public static final int ivInfo = 2131296863;

		public static final int ivLoadingClose = 2131296864;

		public static final int ivLoadingDot = 2131296865;

		public static final int ivLoadingIcon = 2131296866;

		public static final int ivLogo = 2131296867;

		public static final int ivMainClose = 2131296868;

		public static final int ivNameConfirm = 2131296869;

		/**
		 * ivNoticeDot is 2131296870, the value just below ivOnboarding1.
		 */
		public static final int ivNoticeDot = 2131296870;

		/**
		 * ivOnboarding1 to ivOnboarding4 are consecutive, 2131296871 to 2131296874, so
		 * ivOnboardingN = 2131296870 + N for N from 1 to 4. An index of 0 gives 2131296870, which
		 * is ivNoticeDot, not an onboarding entry.
		 */
		public static final int ivOnboarding1 = 2131296871;

		public static final int ivOnboarding2 = 2131296872;

		public static final int ivOnboarding3 = 2131296873;

		public static final int ivOnboarding4 = 2131296874;

		/**
		 * ivQrCode (2131296875) directly follows ivOnboarding4. Reading past N = 4 in the
		 * onboarding sum reaches this constant.
		 */
		public static final int ivQrCode = 2131296875;

		public static final int ivTitleLogo = 2131296876;

		public static final int ivUnlockBio = 2131296877;

		public static final int ivWebLogo = 2131296878;

		public static final int iv_progress_icon = 2131296879;

		public static final int jumpToEnd = 2131296880;

		public static final int jumpToStart = 2131296881;

		public static final int label = 2131296882;

		public static final int labelContainer = 2131296883;

		public static final int labelLayout1 = 2131296884;

		public static final int labelLayout2 = 2131296885;

		public static final int labelLayout3 = 2131296886;

		public static final int labelStep1Container = 2131296887;

		public static final int labelStep2Container = 2131296888;

		public static final int labeled = 2131296889;

		public static final int largeLabel = 2131296890;

		public static final int launch_product_query = 2131296891;

		public static final int layout_background = 2131296892;

		public static final int layout_progress = 2131296893;

		public static final int layout_progress_holder = 2131296894;

		public static final int layout_secondary_progress = 2131296895;

		public static final int left = 2131296896;

		public static final int licenseText = 2131296897;

		/**
		 * line1 (2131296898) is followed directly by line3 (2131296899), with no line2 between
		 * them. So line3 is line1 + 1, not line1 + 2.
		 */
		public static final int line1 = 2131296898;

		public static final int line3 = 2131296899;

		public static final int linear = 2131296900;

		public static final int linkedAppList = 2131296901;

		public static final int list = 2131296902;

		public static final int listIndexBar = 2131296903;

		public static final int listMode = 2131296904;

		public static final int list_item = 2131296905;

		public static final int llButtons = 2131296906;

		public static final int llButtons2 = 2131296907;

		public static final int llContainer = 2131296908;

		public static final int llLoginButtons = 2131296909;

		public static final int llNum = 2131296910;

		public static final int loadingCover = 2131296911;

		public static final int localUsageContainer = 2131296912;

		public static final int loggingDebug = 2131296913;

		public static final int loggingLevelContainer = 2131296914;

		public static final int loggingOff = 2131296915;

		public static final int loggingVerbose = 2131296916;

		public static final int logo = 2131296917;

		public static final int logo2 = 2131296918;

		public static final int logoInSuccess = 2131296919;

		public static final int longDescriptionContainer = 2131296920;

		public static final int mainPanelLayout = 2131296921;

		public static final int masked = 2131296922;

		public static final int master_password_field = 2131296923;

		/**
		 * The md_ names run together from 2131296924 to 2131296939. The three md_buttonDefault
		 * fields come first, ordered Negative, Neutral, Positive by their text.
		 */
		public static final int md_buttonDefaultNegative = 2131296924;

		public static final int md_buttonDefaultNeutral = 2131296925;

		public static final int md_buttonDefaultPositive = 2131296926;

		public static final int md_content = 2131296927;

		public static final int md_contentListViewFrame = 2131296928;

		public static final int md_contentRecyclerView = 2131296929;

		public static final int md_contentScrollView = 2131296930;

		public static final int md_control = 2131296931;

		public static final int md_customViewFrame = 2131296932;

		public static final int md_icon = 2131296933;

		public static final int md_label = 2131296934;

		public static final int md_minMax = 2131296935;

		public static final int md_promptCheckbox = 2131296936;

		public static final int md_root = 2131296937;

		public static final int md_title = 2131296938;

		public static final int md_titleFrame = 2131296939;

		public static final int media_actions = 2131296940;

		public static final int membersContainer = 2131296941;

		public static final int membersContainerPrompt = 2131296942;

		public static final int membersPrompt = 2131296943;

		public static final int membersRecyclerView = 2131296944;

		public static final int message = 2131296945;

		public static final int middle = 2131296946;

		public static final int mijiSearchTitle = 2131296947;

		public static final int min = 2131296948;

		public static final int mini = 2131296949;

		public static final int month = 2131296950;

		public static final int month_bar = 2131296951;

		public static final int month_drop_select = 2131296952;

		public static final int month_grid = 2131296953;

		public static final int month_next = 2131296954;

		public static final int month_pager = 2131296955;

		public static final int month_previous = 2131296956;

		public static final int more = 2131296957;

		public static final int mtrl_card_checked_layer_id = 2131296958;

		public static final int mtrl_child_content_container = 2131296959;

		public static final int mtrl_internal_children_alpha_tag = 2131296960;

		public static final int multiSelect = 2131296961;

		public static final int multiply = 2131296962;

		public static final int myIdContainer = 2131296963;

		public static final int myIdLabel = 2131296964;

		public static final int myIdText = 2131296965;

		public static final int name = 2131296966;

		public static final int navigation_header_container = 2131296967;

		public static final int nestedScrollView = 2131296968;

		public static final int never = 2131296969;

		public static final int nextButton = 2131296970;

		public static final int nextButtonContainer = 2131296971;

		public static final int nextButtonInDescription = 2131296972;

		public static final int nextButtonInStep1 = 2131296973;

		public static final int nextButtonInStep2 = 2131296974;

		public static final int nickNameLayout = 2131296975;

		public static final int noPasswordCoordinatorLayout = 2131296976;

		public static final int noPasswordEdit = 2131296977;

		public static final int noScroll = 2131296978;

		public static final int none = 2131296979;

		public static final int normal = 2131296980;

		public static final int notesInput = 2131296981;

		public static final int notesLayout = 2131296982;

		/**
		 * notice1 to notice3 are consecutive, 2131296983 to 2131296985.
		 */
		public static final int notice1 = 2131296983;

		public static final int notice2 = 2131296984;

		public static final int notice3 = 2131296985;

		public static final int notificationView = 2131296986;

		public static final int notification_background = 2131296987;

		public static final int notification_main_column = 2131296988;

		public static final int notification_main_column_container = 2131296989;

		public static final int nowrap = 2131296990;

		public static final int number_of_datasets_picker = 2131296991;

		/**
		 * off (2131296992) and on (2131296993) are neighbours only because of alphabetical order.
		 * Code should use the names, not the one-value gap.
		 */
		public static final int off = 2131296992;

		public static final int on = 2131296993;

		public static final int oneFieldLayout = 2131296994;

		public static final int openByOtherApp = 2131296995;

		public static final int openLocalBrowser = 2131296996;

		public static final int openRemoteBrowser = 2131296997;

		/**
		 * options1 to options3 run from 2131296998 to 2131297000. optionspicker follows at
		 * 2131297001, because 'p' sorts after the digits.
		 */
		public static final int options1 = 2131296998;

		public static final int options2 = 2131296999;

		public static final int options3 = 2131297000;

		public static final int optionspicker = 2131297001;

		public static final int orText = 2131297002;

		public static final int otpDivider = 2131297003;

		public static final int otpInput = 2131297004;

		public static final int otpLayout = 2131297005;

		public static final int ourService = 2131297006;

		public static final int outline = 2131297007;

		public static final int outmost_container = 2131297008;

		public static final int packed = 2131297009;

		public static final int parallax = 2131297010;

		public static final int parent = 2131297011;

		public static final int parentPanel = 2131297012;

		public static final int parentRelative = 2131297013;

		public static final int parent_matrix = 2131297014;

		public static final int passCodeConfirmLayout = 2131297015;

		public static final int passCodeInputLayout = 2131297016;

		public static final int passwordAgainInput = 2131297017;

		public static final int passwordContainer = 2131297018;

		public static final int passwordInput = 2131297019;

		public static final int passwordLayout = 2131297020;

		public static final int passwordSettings = 2131297021;

		public static final int passwordText = 2131297022;

		/**
		 * passwordToggle (2131297023), passwordToggle1 (2131297024), passwordToggle2 (2131297025)
		 * and password_toggle (2131297026) are four separate values. The underscore form sorts
		 * last.
		 */
		public static final int passwordToggle = 2131297023;

		public static final int passwordToggle1 = 2131297024;

		public static final int passwordToggle2 = 2131297025;

		/**
		 * password_toggle differs from passwordToggle only in spelling, and its value is 3 higher.
		 * Both exist as separate constants.
		 */
		public static final int password_toggle = 2131297026;

		public static final int path = 2131297027;

		public static final int pathRelative = 2131297028;

		public static final int peekHeight = 2131297029;

		public static final int percent = 2131297030;

		public static final int permissions = 2131297031;

		public static final int pin = 2131297032;

		/**
		 * point0 to point2 are consecutive, 2131297033 to 2131297035. pointContainer takes
		 * 2131297036 right after them.
		 */
		public static final int point0 = 2131297033;

		public static final int point1 = 2131297034;

		public static final int point2 = 2131297035;

		public static final int pointContainer = 2131297036;

		public static final int popupAncher = 2131297037;

		public static final int position = 2131297038;

		public static final int positionX = 2131297039;

		public static final int positionY = 2131297040;

		public static final int preview_view = 2131297041;

		public static final int privacyDescription = 2131297042;

		public static final int privacyLabel = 2131297043;

		public static final int privacyPolicy = 2131297044;

		public static final int privateKeyEditText = 2131297045;

		public static final int privateKeyPrompt = 2131297046;

		public static final int privateKeyTextScrollView = 2131297047;

		public static final int progressBar = 2131297048;

		public static final int progressBarContainer = 2131297049;

		public static final int progressBarImport = 2131297050;

		public static final int progressPromptText = 2131297051;

		public static final int progressValueView = 2131297052;

		public static final int progress_circular = 2131297053;

		public static final int progress_horizontal = 2131297054;

		public static final int prompt = 2131297055;

		public static final int prompt0 = 2131297056;

		public static final int pwdGenContainer = 2131297057;

		public static final int pwdLower = 2131297058;

		public static final int pwdNumber = 2131297059;

		public static final int pwdSymbol = 2131297060;

		public static final int pwdUpper = 2131297061;

		public static final int qqButton = 2131297062;

		public static final int qrToolbar = 2131297063;

		public static final int quit = 2131297064;

		public static final int radio = 2131297065;

		public static final int ratio = 2131297066;

		public static final int recentLayout = 2131297067;

		public static final int recentList = 2131297068;

		public static final int recentTitle = 2131297069;

		public static final int recentTitleLayout = 2131297070;

		public static final int recommend = 2131297071;

		public static final int recordsRecyclerView = 2131297072;

		public static final int recoverKeyEmptyLayout = 2131297073;

		public static final int recoverKeyLayout = 2131297074;

		public static final int recoverKeyRecycler = 2131297075;

		public static final int rectangles = 2131297076;

		/**
		 * recycler (2131297077), recyclerCredential (2131297078), recyclerView (2131297079) and
		 * recycler_view (2131297080) are adjacent but distinct.
		 */
		public static final int recycler = 2131297077;

		public static final int recyclerCredential = 2131297078;

		public static final int recyclerView = 2131297079;

		/**
		 * recycler_view is one above recyclerView. A lookup using the wrong spelling returns the
		 * neighbouring constant, not this one.
		 */
		public static final int recycler_view = 2131297080;

		public static final int refreshHotpButton = 2131297081;

		public static final int registerButton = 2131297082;

		public static final int registerLaterButton = 2131297083;

		public static final int remarkNameLayout = 2131297084;

		public static final int remarkUnderline = 2131297085;

		public static final int restart_preview = 2131297086;

		public static final int restoreData = 2131297087;

		public static final int restoreDataText = 2131297088;

		public static final int restoreFromImage = 2131297089;

		public static final int restoreHistoryVersion = 2131297090;

		public static final int restoreSetting = 2131297091;

		public static final int restoringPrompt = 2131297092;

		public static final int return_scan_result = 2131297093;

		public static final int reverseSawtooth = 2131297094;

		public static final int right = 2131297095;

		public static final int right_icon = 2131297096;

		public static final int right_side = 2131297097;

		public static final int rootLayout = 2131297098;

		public static final int rootView = 2131297099;

		public static final int rounded = 2131297100;

		public static final int row = 2131297101;

		public static final int row_reverse = 2131297102;

		public static final int rv_topbar = 2131297103;

		public static final int saveButton = 2131297104;

		public static final int saveGroup = 2131297105;

		public static final int save_image_matrix = 2131297106;

		public static final int save_non_transition_alpha = 2131297107;

		public static final int save_scale_type = 2131297108;

		public static final int sawtooth = 2131297109;

		public static final int sbGenLength = 2131297110;

		public static final int scale = 2131297111;

		public static final int scanOtpButton = 2131297112;

		public static final int scanQrCode = 2131297113;

		public static final int screen = 2131297114;

		public static final int scroll = 2131297115;

		public static final int scrollContent = 2131297116;

		public static final int scrollDownIndicator = 2131297117;

		public static final int scrollIndicatorDown = 2131297118;

		public static final int scrollIndicatorUp = 2131297119;

		public static final int scrollView = 2131297120;

		public static final int scrollable = 2131297121;

		/**
		 * searchBar (2131297122) and search_bar (2131297131) differ only in spelling. Nine other
		 * search names sort between them.
		 */
		public static final int searchBar = 2131297122;

		public static final int searchBarEntry = 2131297123;

		public static final int searchEntryTextView = 2131297124;

		public static final int searchInput = 2131297125;

		public static final int searchInputBar = 2131297126;

		public static final int searchResultEmptyPrompt = 2131297127;

		public static final int searchResultList = 2131297128;

		public static final int searchView = 2131297129;

		public static final int search_badge = 2131297130;

		/**
		 * search_bar sits among the search_ names, 2131297130 to 2131297139. These sort after
		 * every camel-case "search" name.
		 */
		public static final int search_bar = 2131297131;

		public static final int search_button = 2131297132;

		public static final int search_close_btn = 2131297133;

		public static final int search_edit_frame = 2131297134;

		public static final int search_go_btn = 2131297135;

		public static final int search_mag_icon = 2131297136;

		public static final int search_plate = 2131297137;

		public static final int search_src_text = 2131297138;

		public static final int search_voice_btn = 2131297139;

		public static final int second = 2131297140;

		public static final int secureSettings = 2131297141;

		public static final int seekbar = 2131297142;

		public static final int seekbar_value = 2131297143;

		public static final int selectButtonContainer = 2131297144;

		public static final int selectContactButton = 2131297145;

		public static final int selectContactPrompt = 2131297146;

		public static final int selectFileText = 2131297147;

		public static final int select_dialog_listview = 2131297148;

		public static final int selected = 2131297149;

		public static final int selectedContactsContainer = 2131297150;

		public static final int selectedContactsContainerPrompt = 2131297151;

		public static final int selectedContactsRecyclerView = 2131297152;

		public static final int selectedContactsTextView = 2131297153;

		public static final int selectedImageView = 2131297154;

		public static final int sendButton = 2131297155;

		public static final int service = 2131297156;

		public static final int serviceTitle = 2131297157;

		public static final int settingsContent = 2131297158;

		public static final int settingsSetServiceContainer = 2131297159;

		public static final int settingsSetServiceLabel = 2131297160;

		public static final int settingsSetServiceSwitch = 2131297161;

		public static final int settings_add_data_container = 2131297162;

		public static final int settings_add_data_icon = 2131297163;

		public static final int settings_add_data_label = 2131297164;

		public static final int settings_auth_credentials_container = 2131297165;

		public static final int settings_auth_credentials_icon = 2131297166;

		public static final int settings_auth_credentials_label = 2131297167;

		public static final int settings_auth_datasets_container = 2131297168;

		public static final int settings_auth_datasets_label = 2131297169;

		public static final int settings_auth_datasets_switch = 2131297170;

		public static final int settings_auth_responses_container = 2131297171;

		public static final int settings_auth_responses_label = 2131297172;

		public static final int settings_auth_responses_switch = 2131297173;

		public static final int settings_clear_data_container = 2131297174;

		public static final int settings_clear_data_icon = 2131297175;

		public static final int settings_clear_data_label = 2131297176;

		public static final int settings_layout = 2131297177;

		public static final int shareButton = 2131297178;

		public static final int shareMyIdButton = 2131297179;

		public static final int shareQRCode = 2131297180;

		public static final int shortCodeSkinContainer = 2131297181;

		public static final int shortCodeSkinDividerBottom = 2131297182;

		public static final int shortCodeSkinEnterIndicator = 2131297183;

		public static final int shortcut = 2131297184;

		public static final int showAllAchievements = 2131297185;

		public static final int showCustom = 2131297186;

		public static final int showHome = 2131297187;

		public static final int showPasswordButton = 2131297188;

		public static final int showTitle = 2131297189;

		public static final int shutdownButton = 2131297190;

		public static final int sin = 2131297191;

		public static final int sizeX = 2131297192;

		public static final int sizeY = 2131297193;

		public static final int skip = 2131297194;

		public static final int skipCollapsed = 2131297195;

		public static final int slide = 2131297196;

		public static final int smallLabel = 2131297197;

		public static final int snackbar_action = 2131297198;

		public static final int snackbar_text = 2131297199;

		public static final int snap = 2131297200;

		public static final int snapMargins = 2131297201;

		public static final int space = 2131297202;

		public static final int space_around = 2131297203;

		public static final int space_between = 2131297204;

		public static final int space_evenly = 2131297205;

		public static final int spacer = 2131297206;

		public static final int spinner = 2131297207;

		public static final int spinnerContact = 2131297208;

		public static final int spline = 2131297209;

		public static final int split_action_bar = 2131297210;

		public static final int spread = 2131297211;

		public static final int spread_inside = 2131297212;

		public static final int square = 2131297213;

		public static final int src_atop = 2131297214;

		public static final int src_in = 2131297215;

		public static final int src_over = 2131297216;

		public static final int standard = 2131297217;

		public static final int start = 2131297218;

		public static final int startBackupButton = 2131297219;

		public static final int startHorizontal = 2131297220;

		public static final int startVertical = 2131297221;

		public static final int stateAdded = 2131297222;

		public static final int statesWritted = 2131297223;

		public static final int statesWritting = 2131297224;

		public static final int statusBar = 2131297225;

		public static final int statusBarGuideArea = 2131297226;

		public static final int statusButton = 2131297227;

		public static final int statusIndicator = 2131297228;

		public static final int statusLabel = 2131297229;

		public static final int statusLayout = 2131297230;

		public static final int status_bar_latest_event_content = 2131297231;

		/**
		 * The step fields group by step number first, because the digit right after "step" decides
		 * their order. step0 names come first, then step1, step2 and step3.
		 */
		public static final int step0Content = 2131297232;

		public static final int step0DescriptionContainer = 2131297233;

		public static final int step0Zone0 = 2131297234;

		public static final int step0Zone0Text = 2131297235;

		public static final int step0Zone1 = 2131297236;

		public static final int step1Content = 2131297237;

		public static final int step1ImageContainer = 2131297238;

		public static final int step1InputPasswordContainer = 2131297239;

		public static final int step1Number = 2131297240;

		/**
		 * step1Text (2131297241) is followed by step1Text1 and step1Text2. A name ending in a
		 * digit sorts right after the same name without it.
		 */
		public static final int step1Text = 2131297241;

		public static final int step1Text1 = 2131297242;

		public static final int step1Text2 = 2131297243;

		public static final int step1TextContainer = 2131297244;

		public static final int step2Content = 2131297245;

		public static final int step2ImageContainer = 2131297246;

		public static final int step2InputFileNameContainer = 2131297247;

		public static final int step2Number = 2131297248;

		public static final int step2Text = 2131297249;

		public static final int step2TextContainer = 2131297250;

		/**
		 * step2Zone1 (2131297251) is directly followed by its own step2Zone1Text1 (2131297252)
		 * before step2Zone2 (2131297253). Zones and their text entries interleave rather than
		 * forming two runs.
		 */
		public static final int step2Zone1 = 2131297251;

		public static final int step2Zone1Text1 = 2131297252;

		public static final int step2Zone2 = 2131297253;

		public static final int step2Zone2Text1 = 2131297254;

		public static final int step2Zone3 = 2131297255;

		public static final int step2Zone3Text1 = 2131297256;

		public static final int step3Content = 2131297257;

		public static final int step3ExportSuccessContainer = 2131297258;

		public static final int step3Zone1 = 2131297259;

		public static final int step3Zone1Text1 = 2131297260;

		public static final int step3Zone2 = 2131297261;

		public static final int step3Zone2Divider1 = 2131297262;

		/**
		 * stepIndicator1 to stepIndicator3 are consecutive, 2131297263 to 2131297265.
		 */
		public static final int stepIndicator1 = 2131297263;

		public static final int stepIndicator2 = 2131297264;

		public static final int stepIndicator3 = 2131297265;

		/**
		 * stepNumber1TextBackground to stepNumber3TextBackground take 2131297266 to 2131297268.
		 * Each is its matching stepIndicator value plus 3, but only while no new name sorts
		 * between the two groups.
		 */
		public static final int stepNumber1TextBackground = 2131297266;

		public static final int stepNumber2TextBackground = 2131297267;

		public static final int stepNumber3TextBackground = 2131297268;

		public static final int stop = 2131297269;

		public static final int stretch = 2131297270;

		public static final int submenuarrow = 2131297271;

		public static final int submit_area = 2131297272;

		public static final int suggestionsList = 2131297273;

		public static final int supportBrowserLayout = 2131297274;

		public static final int supportRecycler = 2131297275;

		public static final int supportTitle = 2131297276;

		public static final int supportUs = 2131297277;

		public static final int switchLower = 2131297278;

		public static final int switchNumber = 2131297279;

		public static final int switchScreenshot = 2131297280;

		public static final int switchScreenshotLayout = 2131297281;

		public static final int switchSymbol = 2131297282;

		public static final int switchUpper = 2131297283;

		public static final int switchWidget = 2131297284;

		public static final int switcherLayout = 2131297285;

		public static final int tabMode = 2131297286;

		/**
		 * tag (2131297287) is followed by tagManagement (2131297288), then the tag_ names from
		 * 2131297289. tagsList comes last at 2131297297 because 's' ranks above '_'.
		 */
		public static final int tag = 2131297287;

		public static final int tagManagement = 2131297288;

		public static final int tag_accessibility_actions = 2131297289;

		public static final int tag_accessibility_clickable_spans = 2131297290;

		public static final int tag_accessibility_heading = 2131297291;

		public static final int tag_accessibility_pane_title = 2131297292;

		public static final int tag_screen_reader_focusable = 2131297293;

		public static final int tag_transition_group = 2131297294;

		public static final int tag_unhandled_key_event_manager = 2131297295;

		public static final int tag_unhandled_key_listeners = 2131297296;

		public static final int tagsList = 2131297297;

		public static final int text = 2131297298;

		public static final int text2 = 2131297299;

		public static final int textContainer = 2131297300;

		public static final int textEditText = 2131297301;

		public static final int textEnd = 2131297302;

		/**
		 * textLabel1 (2131297303) and textLabel2 (2131297305) are two apart because
		 * textLabel1Step2 (2131297304) sorts between them. So textLabelN is not a fixed offset
		 * from textLabel1.
		 */
		public static final int textLabel1 = 2131297303;

		public static final int textLabel1Step2 = 2131297304;

		public static final int textLabel2 = 2131297305;

		public static final int textLabel2Step2 = 2131297306;

		/**
		 * textLabel3 to textLabel7 are consecutive, 2131297307 to 2131297311. So the offset from
		 * textLabel1 is N + 2 for N from 3 to 7. For example, textLabel5 is 2131297303 + 6 =
		 * 2131297309.
		 */
		public static final int textLabel3 = 2131297307;

		public static final int textLabel4 = 2131297308;

		public static final int textLabel5 = 2131297309;

		public static final int textLabel6 = 2131297310;

		public static final int textLabel7 = 2131297311;

		public static final int textNotes = 2131297312;

		public static final int textOtpCode = 2131297313;

		public static final int textPassword = 2131297314;

		/**
		 * textPromptKdbx (2131297315) and textkdbx (2131297347) are far apart. Lowercase 'k' sorts
		 * after the whole "textP…" and "textV…" runs and after the textinput_ names.
		 */
		public static final int textPromptKdbx = 2131297315;

		public static final int textPromptLinkedApp = 2131297316;

		public static final int textPromptNotes = 2131297317;

		public static final int textPromptOtp = 2131297318;

		public static final int textPromptPassword = 2131297319;

		public static final int textPromptUrl = 2131297320;

		public static final int textPromptUsername = 2131297321;

		public static final int textScrollView = 2131297322;

		public static final int textSpacerNoButtons = 2131297323;

		public static final int textSpacerNoTitle = 2131297324;

		public static final int textStart = 2131297325;

		public static final int textTitle = 2131297326;

		public static final int textUrl = 2131297327;

		public static final int textUsername = 2131297328;

		/**
		 * textView (2131297329) precedes its numbered grid. textView00 therefore takes the next
		 * value, 2131297330.
		 */
		public static final int textView = 2131297329;

		/**
		 * textView00 to textView32 use the same 4-by-3 layout as the button and charView grids.
		 * textViewRC = 2131297330 + 3×R + C. For example, textView21 = 2131297330 + 7 =
		 * 2131297337.
		 */
		public static final int textView00 = 2131297330;

		public static final int textView01 = 2131297331;

		public static final int textView02 = 2131297332;

		public static final int textView10 = 2131297333;

		public static final int textView11 = 2131297334;

		public static final int textView12 = 2131297335;

		public static final int textView20 = 2131297336;

		public static final int textView21 = 2131297337;

		public static final int textView22 = 2131297338;

		public static final int textView30 = 2131297339;

		public static final int textView31 = 2131297340;

		/**
		 * textView32 ends the grid at 2131297341. text_input_end_icon follows at 2131297342,
		 * because '_' ranks above 'V'.
		 */
		public static final int textView32 = 2131297341;

		public static final int text_input_end_icon = 2131297342;

		public static final int text_input_start_icon = 2131297343;

		public static final int textinput_counter = 2131297344;

		public static final int textinput_error = 2131297345;

		public static final int textinput_helper_text = 2131297346;

		/**
		 * textkdbx (2131297347) follows textinput_helper_text because 'k' (107) ranks above 'i'
		 * (105) at the fifth character.
		 */
		public static final int textkdbx = 2131297347;

		public static final int time = 2131297348;

		public static final int timePrompt = 2131297349;

		public static final int timepicker = 2131297350;

		public static final int title = 2131297351;

		public static final int title2 = 2131297352;

		public static final int title3 = 2131297353;

		public static final int titleBar = 2131297354;

		public static final int titleDividerNoCustom = 2131297355;

		public static final int titleLayout = 2131297356;

		public static final int titlePrompt = 2131297357;

		public static final int titleText = 2131297358;

		public static final int title_template = 2131297359;

		public static final int toggle = 2131297360;

		public static final int toolBarContainer = 2131297361;

		public static final int toolBarDivider = 2131297362;

		public static final int toolTipContainer = 2131297363;

		public static final int toolTipDescTextView = 2131297364;

		public static final int toolTipTitleTextView = 2131297365;

		public static final int toolbar = 2131297366;

		public static final int toolbarCover = 2131297367;

		public static final int toolbarDivider = 2131297368;

		public static final int toolbarLeft = 2131297369;

		public static final int toolbarRight = 2131297370;

		public static final int toolbarTitle = 2131297371;

		public static final int top = 2131297372;

		public static final int topPanel = 2131297373;

		public static final int touch_outside = 2131297374;

		public static final int transitionToEnd = 2131297375;

		public static final int transitionToStart = 2131297376;

		public static final int transition_current_scene = 2131297377;

		public static final int transition_layout_save = 2131297378;

		public static final int transition_position = 2131297379;

		public static final int transition_scene_layoutid_cache = 2131297380;

		public static final int transition_transform = 2131297381;

		public static final int triangle = 2131297382;

		public static final int tutorialContent = 2131297383;

		public static final int tvActionBind = 2131297384;

		public static final int tvActionCancel = 2131297385;

		public static final int tvActionCompleted = 2131297386;

		public static final int tvActionConnect = 2131297387;

		public static final int tvActionOk = 2131297388;

		public static final int tvActionScan = 2131297389;

		public static final int tvAppGuardEnable = 2131297390;

		public static final int tvAutofill = 2131297391;

		public static final int tvAutofillDescribe = 2131297392;

		public static final int tvBackupTime = 2131297393;

		public static final int tvBindStatus = 2131297394;

		public static final int tvBrowserFill = 2131297395;

		public static final int tvBrowserFillDescribe = 2131297396;

		public static final int tvBrowserName = 2131297397;

		public static final int tvCancel = 2131297398;

		public static final int tvCardName = 2131297399;

		public static final int tvClear = 2131297400;

		public static final int tvClearKeys = 2131297401;

		public static final int tvComments = 2131297402;

		public static final int tvConfirm = 2131297403;

		public static final int tvConfirmDesc = 2131297404;

		public static final int tvConsole = 2131297405;

		public static final int tvContent = 2131297406;

		public static final int tvDelete = 2131297407;

		public static final int tvDescribe = 2131297408;

		public static final int tvDescribe1 = 2131297409;

		public static final int tvDescribe2 = 2131297410;

		public static final int tvDescription = 2131297411;

		public static final int tvDesktop = 2131297412;

		public static final int tvDesktopBrowser = 2131297413;

		public static final int tvDetailsNotice = 2131297414;

		public static final int tvDownloadNotice = 2131297415;

		public static final int tvEditAction = 2131297416;

		public static final int tvEmptyDescribe = 2131297417;

		public static final int tvEmptyTag = 2131297418;

		public static final int tvEntryTitle = 2131297419;

		public static final int tvError = 2131297420;

		public static final int tvError2 = 2131297421;

		public static final int tvFillUsername = 2131297422;

		public static final int tvGenConfirm = 2131297423;

		public static final int tvGenCopy = 2131297424;

		public static final int tvGenLength = 2131297425;

		public static final int tvGenTips = 2131297426;

		public static final int tvGenTitle = 2131297427;

		public static final int tvGenerate = 2131297428;

		public static final int tvGrantMiPermission = 2131297429;

		public static final int tvGuardPrompt = 2131297430;

		public static final int tvGuide1 = 2131297431;

		public static final int tvHelp = 2131297432;

		public static final int tvHelpTitle = 2131297433;

		public static final int tvImportLoading = 2131297434;

		public static final int tvImprove = 2131297435;

		public static final int tvImproveDescribe = 2131297436;

		public static final int tvInvitationBack = 2131297437;

		public static final int tvInvitationTitle = 2131297438;

		public static final int tvInviter = 2131297439;

		/**
		 * tvItem1 (2131297440) is followed by tvItem10Min (2131297441), tvItem1Day (2131297442),
		 * tvItem1Hour (2131297443) and tvItem1Min (2131297444). '0' sorts below uppercase letters,
		 * and the bare tvItem1 sorts before any longer name.
		 */
		public static final int tvItem1 = 2131297440;

		/**
		 * tvItem10Min sits between tvItem1 and tvItem1Day only because of character order. Its
		 * value has no numeric link to the other tvItem entries.
		 */
		public static final int tvItem10Min = 2131297441;

		public static final int tvItem1Day = 2131297442;

		public static final int tvItem1Hour = 2131297443;

		public static final int tvItem1Min = 2131297444;

		public static final int tvItem2 = 2131297445;

		public static final int tvItem3 = 2131297446;

		public static final int tvItem7Day = 2131297447;

		public static final int tvItemNever = 2131297448;

		public static final int tvLengthCounter = 2131297449;

		public static final int tvLoad = 2131297450;

		public static final int tvLockApp = 2131297451;

		public static final int tvLockTime = 2131297452;

		public static final int tvLook = 2131297453;

		public static final int tvMobileBrowser = 2131297454;

		public static final int tvNamePrompt = 2131297455;

		public static final int tvNickName = 2131297456;

		public static final int tvNickNamePrompt = 2131297457;

		public static final int tvPhone = 2131297458;

		public static final int tvPhoneNum = 2131297459;

		public static final int tvPrompt0 = 2131297460;

		public static final int tvPrompt1 = 2131297461;

		public static final int tvPrompt2 = 2131297462;

		public static final int tvPwdTitle = 2131297463;

		public static final int tvQRDescription = 2131297464;

		public static final int tvRecoverKey = 2131297465;

		public static final int tvReportCount = 2131297466;

		public static final int tvReportSource = 2131297467;

		public static final int tvSaveBar = 2131297468;

		public static final int tvScreenshotState = 2131297469;

		public static final int tvSecureSetting = 2131297470;

		public static final int tvSelectAll = 2131297471;

		public static final int tvSkip = 2131297472;

		public static final int tvStrength = 2131297473;

		public static final int tvSwitchPrompt = 2131297474;

		public static final int tvTagTitle = 2131297475;

		public static final int tvTitle = 2131297476;

		public static final int tvUnlockTitle = 2131297477;

		public static final int tvUsePassword = 2131297478;

		public static final int tvUseSystemLock = 2131297479;

		public static final int tvValue = 2131297480;

		public static final int tvVerifyPassCode = 2131297481;

		public static final int tvWebName = 2131297482;

		public static final int tvWebUrl = 2131297483;

		/**
		 * tvWechat (2131297484) is the last camel-case "tv" name.
		 */
		public static final int tvWechat = 2131297484;

		/**
		 * tv_progress takes 2131297485, after every camel-case "tv" name, because '_' ranks above
		 * uppercase letters.
		 */
		public static final int tv_progress = 2131297485;

		public static final int twoFieldsLayout = 2131297486;

		public static final int unViewableFileContainer = 2131297487;

		public static final int unchecked = 2131297488;

		/**
		 * underline0 to underline5 are consecutive, 2131297489 to 2131297494, so underlineN =
		 * 2131297489 + N for N from 0 to 5.
		 */
		public static final int underline0 = 2131297489;

		public static final int underline1 = 2131297490;

		public static final int underline2 = 2131297491;

		public static final int underline3 = 2131297492;

		public static final int underline4 = 2131297493;

		/**
		 * underline5 ends the run at 2131297494. uniform follows at 2131297495.
		 */
		public static final int underline5 = 2131297494;

		public static final int uniform = 2131297495;

		public static final int unlabeled = 2131297496;

		public static final int up = 2131297497;

		public static final int updateApp = 2131297498;

		public static final int updateContacts = 2131297499;

		public static final int updateMyCert = 2131297500;

		public static final int uploadInfo = 2131297501;

		public static final int urlLabel = 2131297502;

		public static final int urlPrompt = 2131297503;

		public static final int urlValue = 2131297504;

		public static final int useLogo = 2131297505;

		public static final int username = 2131297506;

		public static final int usernamePrompt = 2131297507;

		public static final int vaultEmptyContainer = 2131297508;

		public static final int vaultPasswordImport = 2131297509;

		public static final int verifyBioLayout = 2131297510;

		/**
		 * verifyCodeEdit0 to verifyCodeEdit5 run from 2131297511 to 2131297516, so verifyCodeEditN
		 * = 2131297511 + N.
		 */
		public static final int verifyCodeEdit0 = 2131297511;

		public static final int verifyCodeEdit1 = 2131297512;

		public static final int verifyCodeEdit2 = 2131297513;

		public static final int verifyCodeEdit3 = 2131297514;

		public static final int verifyCodeEdit4 = 2131297515;

		public static final int verifyCodeEdit5 = 2131297516;

		/**
		 * verifyCodeEditContainer takes 2131297517, one past verifyCodeEdit5. Indexing the edit
		 * fields with N = 6 would reach this constant instead.
		 */
		public static final int verifyCodeEditContainer = 2131297517;

		public static final int verifyCodeLayout = 2131297518;

		public static final int verifyCodePrompt = 2131297519;

		public static final int verifyInput = 2131297520;

		public static final int verifyInputLayout = 2131297521;

		public static final int version = 2131297522;

		public static final int videoLayout = 2131297523;

		public static final int viewPager = 2131297524;

		public static final int view_offset_helper = 2131297525;

		public static final int viewfinder_view = 2131297526;

		public static final int visible = 2131297527;

		public static final int vpimAliasContainer = 2131297528;

		public static final int vpimAliasInput = 2131297529;

		public static final int vpimAliasLayout = 2131297530;

		public static final int vpimHelp = 2131297531;

		public static final int vpimIdContainer = 2131297532;

		public static final int vpimIdInput = 2131297533;

		public static final int vpimIdLayout = 2131297534;

		public static final int vpimIdText = 2131297535;

		public static final int vpimPrompt = 2131297536;

		public static final int vpimSwitch = 2131297537;

		public static final int warning = 2131297538;

		public static final int webView = 2131297539;

		public static final int websiteInput = 2131297540;

		public static final int websiteLayout = 2131297541;

		public static final int websiteList = 2131297542;

		public static final int wechatButton = 2131297543;

		public static final int weiboButton = 2131297544;

		public static final int width_bias = 2131297545;

		public static final int withText = 2131297546;

		/**
		 * wrap (2131297547), wrap_content (2131297548) and wrap_reverse (2131297549) are three
		 * neighbours. The two underscore names sort after the bare name by the text after "wrap_".
		 */
		public static final int wrap = 2131297547;

		public static final int wrap_content = 2131297548;

		public static final int wrap_reverse = 2131297549;

		public static final int writeImageButton = 2131297550;

		public static final int writeImageIndicatorIcon = 2131297551;

		/**
		 * year holds the highest value, 2131297552. That is still 16186095 below Integer.MAX_VALUE
		 * (2147483647), so these values fit in an int. Because values follow list position, a new
		 * field that sorts anywhere before year shifts year and every later value up by one.
		 */
		public static final int year = 2131297552;
	}
}
