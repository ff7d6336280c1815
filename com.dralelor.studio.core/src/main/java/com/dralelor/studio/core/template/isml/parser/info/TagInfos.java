/*
 * Builds a fixed catalog of ISML tag definitions, with one TagInfo per tag. Each definition pairs
 * a parser constant from ISML2ASTConstants with a markup name, a description and the tag's
 * attributes with their suggested values. Most descriptions are looked up through Messages while
 * the class initializes, so if such a lookup throws, class initialization fails and none of these
 * fields can be used. Continuation tags (else, elseif, break, next) hold a reference to their
 * opening tag, and a static block fills the hour and minute value lists before TAG_ISCACHE reads
 * them. There are no methods: callers read the public fields or walk TAGS, which lists all sixteen
 * definitions.
 */
package com.dralelor.studio.core.template.isml.parser.info;

import com.dralelor.studio.core.template.isml.parser.ISML2ASTConstants;

/**
 * Holds one static TagInfo per ISML tag, each describing the tag's name, description and
 * attributes. It also holds the shared value lists those tags use, plus the TAGS array that
 * collects them. Implementing ISML2ASTConstants makes that interface's constants usable here
 * without qualification. Every field is initialized during class initialization in source order,
 * and several fields read earlier ones. Declaration order is therefore part of the contract: a
 * field may only use fields declared above it.
 */
public class TagInfos implements ISML2ASTConstants {
	/**
	 * The "condition" attribute is the only attribute declared for isif. TAG_ISELSE and
	 * TAG_ISIFELSE read this field while they are initialized, so it has to stay above both of
	 * them.
	 */
	public static TagInfo TAG_ISIF = new TagInfo(ISIF, TagInfo.STATUS_NEEDS_CLOSING, "isif", Messages
			.getString("TagInfos.ISIF_DESCRIPTION"), new AttributeInfo[] { new AttributeInfo(
			ATT_CONDITION, 3,
			"condition",
			Messages.getString("TagInfos.CONDITION_DESCRIPTION")) });

	/**
	 * TAG_ISIF is passed as the last argument, linking this tag to that one. This declaration must
	 * stay below TAG_ISIF. Static initializers run in textual order, so a simple-name reference
	 * from above would not compile, and a qualified reference would pass null. The reference is
	 * captured once, so reassigning TAG_ISIF later leaves this tag linked to the original object.
	 */
	public static TagInfo TAG_ISELSE = new TagInfo(ISELSE, 0, "iselse",
			Messages.getString("TagInfos.ISELSE_DESCRIPTION"),
			null, TAG_ISIF);

	/**
	 * The Java field is named TAG_ISIFELSE, but the markup name it registers is "iselseif". Like
	 * TAG_ISELSE, it is linked to TAG_ISIF through the last argument and depends on TAG_ISIF being
	 * initialized first. Its "condition" attribute is a separate AttributeInfo with the same
	 * arguments as the one on TAG_ISIF, not a shared instance.
	 */
	public static TagInfo TAG_ISIFELSE = new TagInfo(ISELSIF, 0, "iselseif", Messages
			.getString("TagInfos.ISIFELSE_DESCRIPTION"), new AttributeInfo[] { new AttributeInfo(
			ATT_CONDITION, 3,
			"condition",
			Messages.getString("TagInfos.CONDITION_DESCRIPTION")) }, TAG_ISIF);

	/**
	 * "iterator" and "alias" are the two attributes declared here. The alias description is a
	 * literal string rather than a Messages key. TAG_ISBREAK and TAG_ISNEXT read this field during
	 * their own initialization, so it has to be declared before them.
	 */
	public static TagInfo TAG_ISLOOP = new TagInfo(ISLOOP, TagInfo.STATUS_NEEDS_CLOSING, "isloop", Messages
			.getString("TagInfos.ISLOOP_DESCRIPTION"), new AttributeInfo[] {
			new AttributeInfo(ATT_ITERATOR, 9,
					"iterator",
					Messages.getString("TagInfos.ITERATOR_DESCRIPTION")),
			new AttributeInfo(ATT_ALIAS, 516,
					"alias",
					"An alias to access the current element.") });

	/**
	 * Linked to TAG_ISLOOP through the last argument, so this declaration must stay below
	 * TAG_ISLOOP for the same initialization-order reason as TAG_ISELSE. It takes null in place of
	 * an attribute array, so no attributes are declared for it.
	 */
	public static TagInfo TAG_ISBREAK = new TagInfo(ISBREAK, 0,
			"isbreak", Messages.getString("TagInfos.ISBREAK_DESCRIPTION"),
			null, TAG_ISLOOP);

	/**
	 * Same pattern as TAG_ISBREAK: null for attributes and TAG_ISLOOP as the linked tag. It
	 * depends on TAG_ISLOOP already being initialized when this line runs.
	 */
	public static TagInfo TAG_ISNEXT = new TagInfo(ISNEXT, 0,
			"isnext", Messages.getString("TagInfos.ISNEXT_DESCRIPTION"), null,
			TAG_ISLOOP);

	/**
	 * The cookie attributes are declared in the order name, value, comment, domain, path, maxage,
	 * version, secure. Only "secure" carries a value list, and it offers just "on" and "off".
	 */
	public static TagInfo TAG_ISCOOKIE = new TagInfo(ISCOOKIE, 0,
			"iscookie", Messages.getString("TagInfos.ISCOOKIE_DESCRIPTION"), new AttributeInfo[] {
			new AttributeInfo(
					ATT_NAME,
					15, "name",
					Messages.getString("TagInfos.COOKIENAME_DESCRIPTION")),
			new AttributeInfo(
					ATT_VALUE,
					15, "value",
					Messages.getString("TagInfos.COOKIEVALUE_DESCRIPTION")),
			new AttributeInfo(
					ATT_COMMENT,
					AttributeInfo.STATUS_MAY_BE_ALL, "comment",
					Messages.getString("TagInfos.COOKIECOMMENT_DESCRIPTION")),
			new AttributeInfo(
					ATT_DOMAIN,
					AttributeInfo.STATUS_MAY_BE_ALL, "domain",
					Messages.getString("TagInfos.COOKIEDOMAIN_DESCRIPTION")),
			new AttributeInfo(
					ATT_PATH,
					AttributeInfo.STATUS_MAY_BE_ALL, "path",
					Messages.getString("TagInfos.COOKIEPATH_DESCRIPTION")),
			new AttributeInfo(
					ATT_MAXAGE,
					46, "maxage",
							Messages.getString("TagInfos.COOKIEMAXAGE_DESCRIPTION")),
			new AttributeInfo(
							ATT_VERSION,
							46, "version",
							Messages.getString("TagInfos.COOKIEVERSION_DESCRIPTION")),
			new AttributeInfo(
									ATT_SECURE,
									AttributeInfo.STATUS_MAY_BE_VALUE, "secure",
									Messages.getString("TagInfos.COOKIESECURE_DESCRIPTION"),
									new AttributeValue[]{
											new AttributeValue(0, "on", ""),
											new AttributeValue(0, "off", ""),
									})
	});

	/**
	 * This is the largest definition in the class. Its "type" attribute lists MIME types, grouped
	 * by top-level type, each with an empty description. Its "charset" attribute lists character
	 * set names in roughly alphabetical order. The "encoding" value list belongs to this attribute
	 * alone and is not shared with isprint. Both value lists are inline arrays, so editing them
	 * affects only this tag.
	 */
	public static TagInfo TAG_ISCONTENT = new TagInfo(ISCONTENT, 0,
			"iscontent", Messages.getString("TagInfos.ISCONTENT_DESCRIPTION"),
			new AttributeInfo[] {
					new AttributeInfo(ATT_COMPACT, 1156,
							"compact",
							Messages.getString("TagInfos.ISCONTENTCOMPACT_DESCRIPTION")),
					new AttributeInfo(ATT_TYPE, AttributeInfo.STATUS_MAY_BE_VALUE,
							"type",
							Messages.getString("TagInfos.ISCONTENTTYPE_DESCRIPTION"),
							new AttributeValue[] {
									new AttributeValue(0, "application/activemessage", ""),
									new AttributeValue(0, "application/andrew-inset", ""),
									new AttributeValue(0, "application/applefile", ""),
									new AttributeValue(0, "application/atomicmail", ""),
									new AttributeValue(0, "application/batch-smtp", ""),
									new AttributeValue(0, "application/beep+xml", ""),
									new AttributeValue(0, "application/cals-1840", ""),
									new AttributeValue(0, "application/cnrp+xml", ""),
									new AttributeValue(0, "application/commonground", ""),
									new AttributeValue(0, "application/cpl+xml", ""),
									new AttributeValue(0, "application/cybercash", ""),
									new AttributeValue(0, "application/dca-rft", ""),
									new AttributeValue(0, "application/dec-dx", ""),
									new AttributeValue(0, "application/dvcs", ""),
									new AttributeValue(0, "application/edi-consent", ""),
									new AttributeValue(0, "application/edifact", ""),
									new AttributeValue(0, "application/edi-x12", ""),
									new AttributeValue(0, "application/eshop", ""),
									new AttributeValue(0, "application/font-tdpfr", ""),
									new AttributeValue(0, "application/http", ""),
									new AttributeValue(0, "application/hyperstudio", ""),
									new AttributeValue(0, "application/iges", ""),
									new AttributeValue(0, "application/index", ""),
									new AttributeValue(0, "application/index.cmd", ""),
									new AttributeValue(0, "application/index.obj", ""),
									new AttributeValue(0, "application/index.response", ""),
									new AttributeValue(0, "application/index.vnd", ""),
									new AttributeValue(0, "application/iotp", ""),
									new AttributeValue(0, "application/ipp", ""),
									new AttributeValue(0, "application/isup", ""),
									new AttributeValue(0, "application/mac-binhex40", ""),
									new AttributeValue(0, "application/mac-compactpro", ""),
									new AttributeValue(0, "application/macwriteii", ""),
									new AttributeValue(0, "application/marc", ""),
									new AttributeValue(0, "application/mathematica", ""),
									new AttributeValue(0, "application/mathml+xml", ""),
									new AttributeValue(0, "application/msword", ""),
									new AttributeValue(0, "application/news-message-id", ""),
									new AttributeValue(0, "application/news-transmission", ""),
									new AttributeValue(0, "application/ocsp-request", ""),
									new AttributeValue(0, "application/ocsp-response", ""),
									new AttributeValue(0, "application/octet-stream", ""),
									new AttributeValue(0, "application/oda", ""),
									new AttributeValue(0, "application/ogg", ""),
									new AttributeValue(0, "application/parityfec", ""),
									new AttributeValue(0, "application/pdf", ""),
									new AttributeValue(0, "application/pgp-encrypted", ""),
									new AttributeValue(0, "application/pgp-keys", ""),
									new AttributeValue(0, "application/pgp-signature", ""),
									new AttributeValue(0, "application/pkcs10", ""),
									new AttributeValue(0, "application/pkcs7-mime", ""),
									new AttributeValue(0, "application/pkcs7-signature", ""),
									new AttributeValue(0, "application/pkix-cert", ""),
									new AttributeValue(0, "application/pkix-crl", ""),
									new AttributeValue(0, "application/pkixcmp", ""),
									new AttributeValue(0, "application/postscript", ""),
									new AttributeValue(0, "application/prs.alvestrand.titrax-sheet", ""),
									new AttributeValue(0, "application/prs.cww", ""),
									new AttributeValue(0, "application/prs.nprend", ""),
									new AttributeValue(0, "application/prs.plucker", ""),
									new AttributeValue(0, "application/qsig", ""),
									new AttributeValue(0, "application/rdf+xml", ""),
									new AttributeValue(0, "application/reginfo+xml", ""),
									new AttributeValue(0, "application/remote-printing", ""),
									new AttributeValue(0, "application/riscos", ""),
									new AttributeValue(0, "application/rtf", ""),
									new AttributeValue(0, "application/sdp", ""),
									new AttributeValue(0, "application/set-payment", ""),
									new AttributeValue(0, "application/set-payment-initiation", ""),
									new AttributeValue(0, "application/set-registration", ""),
									new AttributeValue(0, "application/set-registration-initiation", ""),
									new AttributeValue(0, "application/sgml", ""),
									new AttributeValue(0, "application/sgml-open-catalog", ""),
									new AttributeValue(0, "application/sieve", ""),
									new AttributeValue(0, "application/slate", ""),
									new AttributeValue(0, "application/smil", ""),
									new AttributeValue(0, "application/srgs", ""),
									new AttributeValue(0, "application/srgs+xml", ""),
									new AttributeValue(0, "application/timestamp-query", ""),
									new AttributeValue(0, "application/timestamp-reply", ""),
									new AttributeValue(0, "application/tve-trigger", ""),
									new AttributeValue(0, "application/vemmi", ""),
									new AttributeValue(0, "application/vnd.3gpp.pic-bw-large", ""),
									new AttributeValue(0, "application/vnd.3gpp.pic-bw-small", ""),
									new AttributeValue(0, "application/vnd.3gpp.pic-bw-var", ""),
									new AttributeValue(0, "application/vnd.3gpp.sms", ""),
									new AttributeValue(0, "application/vnd.3m.post-it-notes", ""),
									new AttributeValue(0, "application/vnd.accpac.simply.aso", ""),
									new AttributeValue(0, "application/vnd.accpac.simply.imp", ""),
									new AttributeValue(0, "application/vnd.acucobol", ""),
									new AttributeValue(0, "application/vnd.acucorp", ""),
									new AttributeValue(0, "application/vnd.adobe.xfdf", ""),
									new AttributeValue(0, "application/vnd.aether.imp", ""),
									new AttributeValue(0, "application/vnd.amiga.ami", ""),
									new AttributeValue(0, "application/vnd.anser-web-certificate-issue-initiation", ""),
									new AttributeValue(0, "application/vnd.anser-web-funds-transfer-initiation", ""),
									new AttributeValue(0, "application/vnd.audiograph", ""),
									new AttributeValue(0, "application/vnd.blueice.multipass", ""),
									new AttributeValue(0, "application/vnd.bmi", ""),
									new AttributeValue(0, "application/vnd.businessobjects", ""),
									new AttributeValue(0, "application/vnd.canon-cpdl", ""),
									new AttributeValue(0, "application/vnd.canon-lips", ""),
									new AttributeValue(0, "application/vnd.cinderella", ""),
									new AttributeValue(0, "application/vnd.claymore", ""),
									new AttributeValue(0, "application/vnd.commerce-battelle", ""),
									new AttributeValue(0, "application/vnd.commonspace", ""),
									new AttributeValue(0, "application/vnd.contact.cmsg", ""),
									new AttributeValue(0, "application/vnd.cosmocaller", ""),
									new AttributeValue(0, "application/vnd.criticaltools.wbs+xml", ""),
									new AttributeValue(0, "application/vnd.ctc-posml", ""),
									new AttributeValue(0, "application/vnd.cups-postscript", ""),
									new AttributeValue(0, "application/vnd.cups-raster", ""),
									new AttributeValue(0, "application/vnd.cups-raw", ""),
									new AttributeValue(0, "application/vnd.curl", ""),
									new AttributeValue(0, "application/vnd.cybank", ""),
									new AttributeValue(0, "application/vnd.data-vision.rdz", ""),
									new AttributeValue(0, "application/vnd.dna", ""),
									new AttributeValue(0, "application/vnd.dpgraph", ""),
									new AttributeValue(0, "application/vnd.dreamfactory", ""),
									new AttributeValue(0, "application/vnd.dxr", ""),
									new AttributeValue(0, "application/vnd.ecdis-update", ""),
									new AttributeValue(0, "application/vnd.ecowin.chart", ""),
									new AttributeValue(0, "application/vnd.ecowin.filerequest", ""),
									new AttributeValue(0, "application/vnd.ecowin.fileupdate", ""),
									new AttributeValue(0, "application/vnd.ecowin.series", ""),
									new AttributeValue(0, "application/vnd.ecowin.seriesrequest", ""),
									new AttributeValue(0, "application/vnd.ecowin.seriesupdate", ""),
									new AttributeValue(0, "application/vnd.enliven", ""),
									new AttributeValue(0, "application/vnd.epson.esf", ""),
									new AttributeValue(0, "application/vnd.epson.msf", ""),
									new AttributeValue(0, "application/vnd.epson.quickanime", ""),
									new AttributeValue(0, "application/vnd.epson.salt", ""),
									new AttributeValue(0, "application/vnd.epson.ssf", ""),
									new AttributeValue(0, "application/vnd.ericsson.quickcall", ""),
									new AttributeValue(0, "application/vnd.eudora.data", ""),
									new AttributeValue(0, "application/vnd.fdf", ""),
									new AttributeValue(0, "application/vnd.ffsns", ""),
									new AttributeValue(0, "application/vnd.fints", ""),
									new AttributeValue(0, "application/vnd.flographit", ""),
									new AttributeValue(0, "application/vnd.framemaker", ""),
									new AttributeValue(0, "application/vnd.fsc.weblaunch", ""),
									new AttributeValue(0, "application/vnd.fujitsu.oasys", ""),
									new AttributeValue(0, "application/vnd.fujitsu.oasys2", ""),
									new AttributeValue(0, "application/vnd.fujitsu.oasys3", ""),
									new AttributeValue(0, "application/vnd.fujitsu.oasysgp", ""),
									new AttributeValue(0, "application/vnd.fujitsu.oasysprs", ""),
									new AttributeValue(0, "application/vnd.fujixerox.ddd", ""),
									new AttributeValue(0, "application/vnd.fujixerox.docuworks", ""),
									new AttributeValue(0, "application/vnd.fujixerox.docuworks.binder", ""),
									new AttributeValue(0, "application/vnd.fut-misnet", ""),
									new AttributeValue(0, "application/vnd.grafeq", ""),
									new AttributeValue(0, "application/vnd.groove-account", ""),
									new AttributeValue(0, "application/vnd.groove-help", ""),
									new AttributeValue(0, "application/vnd.groove-identity-message", ""),
									new AttributeValue(0, "application/vnd.groove-injector", ""),
									new AttributeValue(0, "application/vnd.groove-tool-message", ""),
									new AttributeValue(0, "application/vnd.groove-tool-template", ""),
									new AttributeValue(0, "application/vnd.groove-vcard", ""),
									new AttributeValue(0, "application/vnd.hbci", ""),
									new AttributeValue(0, "application/vnd.hhe.lesson-player", ""),
									new AttributeValue(0, "application/vnd.hp-hpgl", ""),
									new AttributeValue(0, "application/vnd.hp-hpid", ""),
									new AttributeValue(0, "application/vnd.hp-hps", ""),
									new AttributeValue(0, "application/vnd.hp-pcl", ""),
									new AttributeValue(0, "application/vnd.hp-pclxl", ""),
									new AttributeValue(0, "application/vnd.httphone", ""),
									new AttributeValue(0, "application/vnd.hzn-3d-crossword", ""),
									new AttributeValue(0, "application/vnd.ibm.afplinedata", ""),
									new AttributeValue(0, "application/vnd.ibm.electronic-media", ""),
									new AttributeValue(0, "application/vnd.ibm.minipay", ""),
									new AttributeValue(0, "application/vnd.ibm.modcap", ""),
									new AttributeValue(0, "application/vnd.ibm.rights-management", ""),
									new AttributeValue(0, "application/vnd.ibm.secure-container", ""),
									new AttributeValue(0, "application/vnd.informix-visionary", ""),
									new AttributeValue(0, "application/vnd.intercon.formnet", ""),
									new AttributeValue(0, "application/vnd.intertrust.digibox", ""),
									new AttributeValue(0, "application/vnd.intertrust.nncp", ""),
									new AttributeValue(0, "application/vnd.intu.qbo", ""),
									new AttributeValue(0, "application/vnd.intu.qfx", ""),
									new AttributeValue(0, "application/vnd.irepository.package+xml", ""),
									new AttributeValue(0, "application/vnd.is-xpr", ""),
									new AttributeValue(0, "application/vnd.japannet-directory-service", ""),
									new AttributeValue(0, "application/vnd.japannet-jpnstore-wakeup", ""),
									new AttributeValue(0, "application/vnd.japannet-payment-wakeup", ""),
									new AttributeValue(0, "application/vnd.japannet-registration", ""),
									new AttributeValue(0, "application/vnd.japannet-registration-wakeup", ""),
									new AttributeValue(0, "application/vnd.japannet-setstore-wakeup", ""),
									new AttributeValue(0, "application/vnd.japannet-verification", ""),
									new AttributeValue(0, "application/vnd.japannet-verification-wakeup", ""),
									new AttributeValue(0, "application/vnd.jisp", ""),
									new AttributeValue(0, "application/vnd.kde.karbon", ""),
									new AttributeValue(0, "application/vnd.kde.kchart", ""),
									new AttributeValue(0, "application/vnd.kde.kformula", ""),
									new AttributeValue(0, "application/vnd.kde.kivio", ""),
									new AttributeValue(0, "application/vnd.kde.kontour", ""),
									new AttributeValue(0, "application/vnd.kde.kpresenter", ""),
									new AttributeValue(0, "application/vnd.kde.kspread", ""),
									new AttributeValue(0, "application/vnd.kde.kword", ""),
									new AttributeValue(0, "application/vnd.kenameaapp", ""),
									new AttributeValue(0, "application/vnd.koan", ""),
									new AttributeValue(0, "application/vnd.liberty-request+xml", ""),
									new AttributeValue(0, "application/vnd.llamagraphics.life-balance.desktop", ""),
									new AttributeValue(0, "application/vnd.llamagraphics.life-balance.exchange+xml", ""),
									new AttributeValue(0, "application/vnd.lotus-1-2-3", ""),
									new AttributeValue(0, "application/vnd.lotus-approach", ""),
									new AttributeValue(0, "application/vnd.lotus-freelance", ""),
									new AttributeValue(0, "application/vnd.lotus-notes", ""),
									new AttributeValue(0, "application/vnd.lotus-organizer", ""),
									new AttributeValue(0, "application/vnd.lotus-screencam", ""),
									new AttributeValue(0, "application/vnd.lotus-wordpro", ""),
									new AttributeValue(0, "application/vnd.mcd", ""),
									new AttributeValue(0, "application/vnd.mediastation.cdkey", ""),
									new AttributeValue(0, "application/vnd.meridian-slingshot", ""),
									new AttributeValue(0, "application/vnd.micrografx.flo", ""),
									new AttributeValue(0, "application/vnd.micrografx.igx", ""),
									new AttributeValue(0, "application/vnd.mif", ""),
									new AttributeValue(0, "application/vnd.minisoft-hp3000-save", ""),
									new AttributeValue(0, "application/vnd.mitsubishi.misty-guard.trustweb", ""),
									new AttributeValue(0, "application/vnd.mobius.daf", ""),
									new AttributeValue(0, "application/vnd.mobius.dis", ""),
									new AttributeValue(0, "application/vnd.mobius.mbk", ""),
									new AttributeValue(0, "application/vnd.mobius.mqy", ""),
									new AttributeValue(0, "application/vnd.mobius.msl", ""),
									new AttributeValue(0, "application/vnd.mobius.plc", ""),
									new AttributeValue(0, "application/vnd.mobius.txf", ""),
									new AttributeValue(0, "application/vnd.mophun.application", ""),
									new AttributeValue(0, "application/vnd.mophun.certificate", ""),
									new AttributeValue(0, "application/vnd.motorola.flexsuite", ""),
									new AttributeValue(0, "application/vnd.motorola.flexsuite.adsi", ""),
									new AttributeValue(0, "application/vnd.motorola.flexsuite.fis", ""),
									new AttributeValue(0, "application/vnd.motorola.flexsuite.gotap", ""),
									new AttributeValue(0, "application/vnd.motorola.flexsuite.kmr", ""),
									new AttributeValue(0, "application/vnd.motorola.flexsuite.ttc", ""),
									new AttributeValue(0, "application/vnd.motorola.flexsuite.wem", ""),
									new AttributeValue(0, "application/vnd.mozilla.xul+xml", ""),
									new AttributeValue(0, "application/vnd.ms-artgalry", ""),
									new AttributeValue(0, "application/vnd.ms-asf", ""),
									new AttributeValue(0, "application/vnd.ms-excel", ""),
									new AttributeValue(0, "application/vnd.ms-lrm", ""),
									new AttributeValue(0, "application/vnd.ms-powerpoint", ""),
									new AttributeValue(0, "application/vnd.ms-project", ""),
									new AttributeValue(0, "application/vnd.ms-tnef", ""),
									new AttributeValue(0, "application/vnd.ms-works", ""),
									new AttributeValue(0, "application/vnd.ms-wpl", ""),
									new AttributeValue(0, "application/vnd.mseq", ""),
									new AttributeValue(0, "application/vnd.msign", ""),
									new AttributeValue(0, "application/vnd.music-niff", ""),
									new AttributeValue(0, "application/vnd.musician", ""),
									new AttributeValue(0, "application/vnd.netfpx", ""),
									new AttributeValue(0, "application/vnd.noblenet-directory", ""),
									new AttributeValue(0, "application/vnd.noblenet-sealer", ""),
									new AttributeValue(0, "application/vnd.noblenet-web", ""),
									new AttributeValue(0, "application/vnd.novadigm.edm", ""),
									new AttributeValue(0, "application/vnd.novadigm.edx", ""),
									new AttributeValue(0, "application/vnd.novadigm.ext", ""),
									new AttributeValue(0, "application/vnd.obn", ""),
									new AttributeValue(0, "application/vnd.osa.netdeploy", ""),
									new AttributeValue(0, "application/vnd.palm", ""),
									new AttributeValue(0, "application/vnd.pg.format", ""),
									new AttributeValue(0, "application/vnd.pg.osasli", ""),
									new AttributeValue(0, "application/vnd.powerbuilder6", ""),
									new AttributeValue(0, "application/vnd.powerbuilder6-s", ""),
									new AttributeValue(0, "application/vnd.powerbuilder7", ""),
									new AttributeValue(0, "application/vnd.powerbuilder7-s", ""),
									new AttributeValue(0, "application/vnd.powerbuilder75", ""),
									new AttributeValue(0, "application/vnd.powerbuilder75-s", ""),
									new AttributeValue(0, "application/vnd.previewsystems.box", ""),
									new AttributeValue(0, "application/vnd.publishare-delta-tree", ""),
									new AttributeValue(0, "application/vnd.pvi.ptid1", ""),
									new AttributeValue(0, "application/vnd.pwg-multiplexed", ""),
									new AttributeValue(0, "application/vnd.pwg-xhtml-print+xml", ""),
									new AttributeValue(0, "application/vnd.quark.quarkxpress", ""),
									new AttributeValue(0, "application/vnd.rapid", ""),
									new AttributeValue(0, "application/vnd.s3sms", ""),
									new AttributeValue(0, "application/vnd.sealed.net", ""),
									new AttributeValue(0, "application/vnd.seemail", ""),
									new AttributeValue(0, "application/vnd.shana.informed.formdata", ""),
									new AttributeValue(0, "application/vnd.shana.informed.formtemplate", ""),
									new AttributeValue(0, "application/vnd.shana.informed.interchange", ""),
									new AttributeValue(0, "application/vnd.shana.informed.package", ""),
									new AttributeValue(0, "application/vnd.smaf", ""),
									new AttributeValue(0, "application/vnd.sss-cod", ""),
									new AttributeValue(0, "application/vnd.sss-dtf", ""),
									new AttributeValue(0, "application/vnd.sss-ntf", ""),
									new AttributeValue(0, "application/vnd.street-stream", ""),
									new AttributeValue(0, "application/vnd.svd", ""),
									new AttributeValue(0, "application/vnd.swiftview-ics", ""),
									new AttributeValue(0, "application/vnd.triscape.mxs", ""),
									new AttributeValue(0, "application/vnd.trueapp", ""),
									new AttributeValue(0, "application/vnd.truedoc", ""),
									new AttributeValue(0, "application/vnd.ufdl", ""),
									new AttributeValue(0, "application/vnd.uplanet.alert", ""),
									new AttributeValue(0, "application/vnd.uplanet.alert-wbxml", ""),
									new AttributeValue(0, "application/vnd.uplanet.bearer-choice", ""),
									new AttributeValue(0, "application/vnd.uplanet.bearer-choice-wbxml", ""),
									new AttributeValue(0, "application/vnd.uplanet.cacheop", ""),
									new AttributeValue(0, "application/vnd.uplanet.cacheop-wbxml", ""),
									new AttributeValue(0, "application/vnd.uplanet.channel", ""),
									new AttributeValue(0, "application/vnd.uplanet.channel-wbxml", ""),
									new AttributeValue(0, "application/vnd.uplanet.list", ""),
									new AttributeValue(0, "application/vnd.uplanet.list-wbxml", ""),
									new AttributeValue(0, "application/vnd.uplanet.listcmd", ""),
									new AttributeValue(0, "application/vnd.uplanet.listcmd-wbxml", ""),
									new AttributeValue(0, "application/vnd.uplanet.signal", ""),
									new AttributeValue(0, "application/vnd.vcx", ""),
									new AttributeValue(0, "application/vnd.vectorworks", ""),
									new AttributeValue(0, "application/vnd.vidsoft.vidconference", ""),
									new AttributeValue(0, "application/vnd.visio", ""),
									new AttributeValue(0, "application/vnd.visionary", ""),
									new AttributeValue(0, "application/vnd.vividence.scriptfile", ""),
									new AttributeValue(0, "application/vnd.vsf", ""),
									new AttributeValue(0, "application/vnd.wap.sic", ""),
									new AttributeValue(0, "application/vnd.wap.slc", ""),
									new AttributeValue(0, "application/vnd.wap.wbxml", ""),
									new AttributeValue(0, "application/vnd.wap.wmlc", ""),
									new AttributeValue(0, "application/vnd.wap.wmlscriptc", ""),
									new AttributeValue(0, "application/vnd.webturbo", ""),
									new AttributeValue(0, "application/vnd.wrq-hp3000-labelled", ""),
									new AttributeValue(0, "application/vnd.wt.stf", ""),
									new AttributeValue(0, "application/vnd.wv.csp+wbxml", ""),
									new AttributeValue(0, "application/vnd.xara", ""),
									new AttributeValue(0, "application/vnd.xfdl", ""),
									new AttributeValue(0, "application/vnd.yamaha.hv-dic", ""),
									new AttributeValue(0, "application/vnd.yamaha.hv-script", ""),
									new AttributeValue(0, "application/vnd.yamaha.hv-voice", ""),
									new AttributeValue(0, "application/vnd.yellowriver-custom-menu", ""),
									new AttributeValue(0, "application/voicexml+xml", ""),
									new AttributeValue(0, "application/watcherinfo+xml", ""),
									new AttributeValue(0, "application/whoispp-query", ""),
									new AttributeValue(0, "application/whoispp-response", ""),
									new AttributeValue(0, "application/wita", ""),
									new AttributeValue(0, "application/wordperfect5.1", ""),
									new AttributeValue(0, "application/x-bcpio", ""),
									new AttributeValue(0, "application/x-cdlink", ""),
									new AttributeValue(0, "application/x-chess-pgn", ""),
									new AttributeValue(0, "application/x-compress", ""),
									new AttributeValue(0, "application/x-cpio", ""),
									new AttributeValue(0, "application/x-csh", ""),
									new AttributeValue(0, "application/x-director", ""),
									new AttributeValue(0, "application/x-dvi", ""),
									new AttributeValue(0, "application/x-futuresplash", ""),
									new AttributeValue(0, "application/x-gtar", ""),
									new AttributeValue(0, "application/x-gzip", ""),
									new AttributeValue(0, "application/x-hdf", ""),
									new AttributeValue(0, "application/x-javascript", ""),
									new AttributeValue(0, "application/x-koan", ""),
									new AttributeValue(0, "application/x-latex", ""),
									new AttributeValue(0, "application/x-netcdf", ""),
									new AttributeValue(0, "application/x-sh", ""),
									new AttributeValue(0, "application/x-shar", ""),
									new AttributeValue(0, "application/x-shockwave-flash", ""),
									new AttributeValue(0, "application/x-stuffit", ""),
									new AttributeValue(0, "application/x-sv4cpio", ""),
									new AttributeValue(0, "application/x-sv4crc", ""),
									new AttributeValue(0, "application/x-tar", ""),
									new AttributeValue(0, "application/x-tcl", ""),
									new AttributeValue(0, "application/x-tex", ""),
									new AttributeValue(0, "application/x-texinfo", ""),
									new AttributeValue(0, "application/x-troff", ""),
									new AttributeValue(0, "application/x-troff-man", ""),
									new AttributeValue(0, "application/x-troff-me", ""),
									new AttributeValue(0, "application/x-troff-ms", ""),
									new AttributeValue(0, "application/x-ustar", ""),
									new AttributeValue(0, "application/x-wais-source", ""),
									new AttributeValue(0, "application/x400-bp", ""),
									new AttributeValue(0, "application/xhtml+xml", ""),
									new AttributeValue(0, "application/xslt+xml", ""),
									new AttributeValue(0, "application/xml", ""),
									new AttributeValue(0, "application/xml-dtd", ""),
									new AttributeValue(0, "application/xml-external-parsed-entity", ""),
									new AttributeValue(0, "application/zip", ""),
									new AttributeValue(0, "audio/32kadpcm", ""),
									new AttributeValue(0, "audio/amr", ""),
									new AttributeValue(0, "audio/amr-wb", ""),
									new AttributeValue(0, "audio/basic", ""),
									new AttributeValue(0, "audio/cn", ""),
									new AttributeValue(0, "audio/dat12", ""),
									new AttributeValue(0, "audio/dsr-es201108", ""),
									new AttributeValue(0, "audio/dvi4", ""),
									new AttributeValue(0, "audio/evrc", ""),
									new AttributeValue(0, "audio/evrc0", ""),
									new AttributeValue(0, "audio/g722", ""),
									new AttributeValue(0, "audio/g.722.1", ""),
									new AttributeValue(0, "audio/g723", ""),
									new AttributeValue(0, "audio/g726-16", ""),
									new AttributeValue(0, "audio/g726-24", ""),
									new AttributeValue(0, "audio/g726-32", ""),
									new AttributeValue(0, "audio/g726-40", ""),
									new AttributeValue(0, "audio/g728", ""),
									new AttributeValue(0, "audio/g729", ""),
									new AttributeValue(0, "audio/g729D", ""),
									new AttributeValue(0, "audio/g729E", ""),
									new AttributeValue(0, "audio/gsm", ""),
									new AttributeValue(0, "audio/gsm-efr", ""),
									new AttributeValue(0, "audio/l8", ""),
									new AttributeValue(0, "audio/l16", ""),
									new AttributeValue(0, "audio/l20", ""),
									new AttributeValue(0, "audio/l24", ""),
									new AttributeValue(0, "audio/lpc", ""),
									new AttributeValue(0, "audio/midi", ""),
									new AttributeValue(0, "audio/mpa", ""),
									new AttributeValue(0, "audio/mpa-robust", ""),
									new AttributeValue(0, "audio/mp4a-latm", ""),
									new AttributeValue(0, "audio/mpeg", ""),
									new AttributeValue(0, "audio/parityfec", ""),
									new AttributeValue(0, "audio/pcma", ""),
									new AttributeValue(0, "audio/pcmu", ""),
									new AttributeValue(0, "audio/prs.sid", ""),
									new AttributeValue(0, "audio/qcelp", ""),
									new AttributeValue(0, "audio/red", ""),
									new AttributeValue(0, "audio/smv", ""),
									new AttributeValue(0, "audio/smv0", ""),
									new AttributeValue(0, "audio/telephone-event", ""),
									new AttributeValue(0, "audio/tone", ""),
									new AttributeValue(0, "audio/vdvi", ""),
									new AttributeValue(0, "audio/vnd.3gpp.iufp", ""),
									new AttributeValue(0, "audio/vnd.cisco.nse", ""),
									new AttributeValue(0, "audio/vnd.cns.anp1", ""),
									new AttributeValue(0, "audio/vnd.cns.inf1", ""),
									new AttributeValue(0, "audio/vnd.digital-winds", ""),
									new AttributeValue(0, "audio/vnd.everad.plj", ""),
									new AttributeValue(0, "audio/vnd.lucent.voice", ""),
									new AttributeValue(0, "audio/vnd.nortel.vbk", ""),
									new AttributeValue(0, "audio/vnd.nuera.ecelp4800", ""),
									new AttributeValue(0, "audio/vnd.nuera.ecelp7470", ""),
									new AttributeValue(0, "audio/vnd.nuera.ecelp9600", ""),
									new AttributeValue(0, "audio/vnd.octel.sbc", ""),
									new AttributeValue(0, "audio/vnd.qcelp", ""),
									new AttributeValue(0, "audio/vnd.rhetorex.32kadpcm", ""),
									new AttributeValue(0, "audio/vnd.vmx.cvsd", ""),
									new AttributeValue(0, "audio/x-aiff", ""),
									new AttributeValue(0, "audio/x-alaw-basic", ""),
									new AttributeValue(0, "audio/x-mpegurl", ""),
									new AttributeValue(0, "audio/x-pn-realaudio", ""),
									new AttributeValue(0, "audio/x-pn-realaudio-plugin", ""),
									new AttributeValue(0, "application/vnd.rn-realmedia", ""),
									new AttributeValue(0, "audio/x-wav", ""),
									new AttributeValue(0, "chemical/x-pdb", ""),
									new AttributeValue(0, "chemical/x-xyz", ""),
									new AttributeValue(0, "image/bmp", ""),
									new AttributeValue(0, "image/cgm", ""),
									new AttributeValue(0, "image/g3fax", ""),
									new AttributeValue(0, "image/gif", ""),
									new AttributeValue(0, "image/ief", ""),
									new AttributeValue(0, "image/jpeg", ""),
									new AttributeValue(0, "image/naplps", ""),
									new AttributeValue(0, "image/png", ""),
									new AttributeValue(0, "image/prs.btif", ""),
									new AttributeValue(0, "image/prs.pti", ""),
									new AttributeValue(0, "image/svg+xml", ""),
									new AttributeValue(0, "image/t38", ""),
									new AttributeValue(0, "image/tiff", ""),
									new AttributeValue(0, "image/tiff-fx", ""),
									new AttributeValue(0, "image/vnd.cns.inf2", ""),
									new AttributeValue(0, "image/vnd.djvu", ""),
									new AttributeValue(0, "image/vnd.dwg", ""),
									new AttributeValue(0, "image/vnd.dxf", ""),
									new AttributeValue(0, "image/vnd.fastbidsheet", ""),
									new AttributeValue(0, "image/vnd.fpx", ""),
									new AttributeValue(0, "image/vnd.fst", ""),
									new AttributeValue(0, "image/vnd.fujixerox.edmics-mmr", ""),
									new AttributeValue(0, "image/vnd.fujixerox.edmics-rlc", ""),
									new AttributeValue(0, "image/vnd.globalgraphics.pgb", ""),
									new AttributeValue(0, "image/vnd.mix", ""),
									new AttributeValue(0, "image/vnd.ms-modi", ""),
									new AttributeValue(0, "image/vnd.net-fpx", ""),
									new AttributeValue(0, "image/vnd.svf", ""),
									new AttributeValue(0, "image/vnd.wap.wbmp", ""),
									new AttributeValue(0, "image/vnd.xiff", ""),
									new AttributeValue(0, "image/x-cmu-raster", ""),
									new AttributeValue(0, "image/x-icon", ""),
									new AttributeValue(0, "image/x-portable-anymap", ""),
									new AttributeValue(0, "image/x-portable-bitmap", ""),
									new AttributeValue(0, "image/x-portable-graymap", ""),
									new AttributeValue(0, "image/x-portable-pixmap", ""),
									new AttributeValue(0, "image/x-rgb", ""),
									new AttributeValue(0, "image/x-xbitmap", ""),
									new AttributeValue(0, "image/x-xpixmap", ""),
									new AttributeValue(0, "image/x-xwindowdump", ""),
									new AttributeValue(0, "message/delivery-status", ""),
									new AttributeValue(0, "message/disposition-notification", ""),
									new AttributeValue(0, "message/external-body", ""),
									new AttributeValue(0, "message/http", ""),
									new AttributeValue(0, "message/news", ""),
									new AttributeValue(0, "message/partial", ""),
									new AttributeValue(0, "message/rfc822", ""),
									new AttributeValue(0, "message/s-http", ""),
									new AttributeValue(0, "message/sip", ""),
									new AttributeValue(0, "message/sipfrag", ""),
									new AttributeValue(0, "model/iges", ""),
									new AttributeValue(0, "model/mesh", ""),
									new AttributeValue(0, "model/vnd.dwf", ""),
									new AttributeValue(0, "model/vnd.flatland.3dml", ""),
									new AttributeValue(0, "model/vnd.gdl", ""),
									new AttributeValue(0, "model/vnd.gs-gdl", ""),
									new AttributeValue(0, "model/vnd.gtw", ""),
									new AttributeValue(0, "model/vnd.mts", ""),
									new AttributeValue(0, "model/vnd.parasolid.transmit.binary", ""),
									new AttributeValue(0, "model/vnd.parasolid.transmit.text", ""),
									new AttributeValue(0, "model/vnd.vtu", ""),
									new AttributeValue(0, "model/vrml", ""),
									new AttributeValue(0, "multipart/alternative", ""),
									new AttributeValue(0, "multipart/appledouble", ""),
									new AttributeValue(0, "multipart/byteranges", ""),
									new AttributeValue(0, "multipart/digest", ""),
									new AttributeValue(0, "multipart/encrypted", ""),
									new AttributeValue(0, "multipart/form-data", ""),
									new AttributeValue(0, "multipart/header-set", ""),
									new AttributeValue(0, "multipart/mixed", ""),
									new AttributeValue(0, "multipart/parallel", ""),
									new AttributeValue(0, "multipart/related", ""),
									new AttributeValue(0, "multipart/report", ""),
									new AttributeValue(0, "multipart/signed", ""),
									new AttributeValue(0, "multipart/voice-message", ""),
									new AttributeValue(0, "text/calendar", ""),
									new AttributeValue(0, "text/css", ""),
									new AttributeValue(0, "text/directory", ""),
									new AttributeValue(0, "text/enriched", ""),
									new AttributeValue(0, "text/html", ""),
									new AttributeValue(0, "text/parityfec", ""),
									new AttributeValue(0, "text/plain", ""),
									new AttributeValue(0, "text/prs.lines.tag", ""),
									new AttributeValue(0, "text/rfc822-headers", ""),
									new AttributeValue(0, "text/richtext", ""),
									new AttributeValue(0, "text/rtf", ""),
									new AttributeValue(0, "text/sgml", ""),
									new AttributeValue(0, "text/t140", ""),
									new AttributeValue(0, "text/tab-separated-values", ""),
									new AttributeValue(0, "text/uri-list", ""),
									new AttributeValue(0, "text/vnd.abc", ""),
									new AttributeValue(0, "text/vnd.curl", ""),
									new AttributeValue(0, "text/vnd.dmclientscript", ""),
									new AttributeValue(0, "text/vnd.fly", ""),
									new AttributeValue(0, "text/vnd.fmi.flexstor", ""),
									new AttributeValue(0, "text/vnd.in3d.3dml", ""),
									new AttributeValue(0, "text/vnd.in3d.spot", ""),
									new AttributeValue(0, "text/vnd.iptc.nitf", ""),
									new AttributeValue(0, "text/vnd.iptc.newsml", ""),
									new AttributeValue(0, "text/vnd.latex-z", ""),
									new AttributeValue(0, "text/vnd.motorola.reflex", ""),
									new AttributeValue(0, "text/vnd.ms-mediapackage", ""),
									new AttributeValue(0, "text/vnd.net2phone.commcenter.command", ""),
									new AttributeValue(0, "text/vnd.sun.j2me.app-descriptor", ""),
									new AttributeValue(0, "text/vnd.wap.si", ""),
									new AttributeValue(0, "text/vnd.wap.sl", ""),
									new AttributeValue(0, "text/vnd.wap.wml", ""),
									new AttributeValue(0, "text/vnd.wap.wmlscript", ""),
									new AttributeValue(0, "text/x-setext", ""),
									new AttributeValue(0, "text/xml", ""),
									new AttributeValue(0, "text/xml-external-parsed-entity", ""),
									new AttributeValue(0, "video/bmpeg", ""),
									new AttributeValue(0, "video/bt656", ""),
									new AttributeValue(0, "video/celb", ""),
									new AttributeValue(0, "video/dv", ""),
									new AttributeValue(0, "video/h261", ""),
									new AttributeValue(0, "video/h263", ""),
									new AttributeValue(0, "video/h263-1998", ""),
									new AttributeValue(0, "video/h263-2000", ""),
									new AttributeValue(0, "video/jpeg", ""),
									new AttributeValue(0, "video/mp1s", ""),
									new AttributeValue(0, "video/mp2p", ""),
									new AttributeValue(0, "video/mp2t", ""),
									new AttributeValue(0, "video/mp4v-es", ""),
									new AttributeValue(0, "video/mpv", ""),
									new AttributeValue(0, "video/mpeg", ""),
									new AttributeValue(0, "video/nv", ""),
									new AttributeValue(0, "video/parityfec", ""),
									new AttributeValue(0, "video/pointer", ""),
									new AttributeValue(0, "video/quicktime", ""),
									new AttributeValue(0, "video/smpte292m", ""),
									new AttributeValue(0, "video/vnd.fvt", ""),
									new AttributeValue(0, "video/vnd.motorola.video", ""),
									new AttributeValue(0, "video/vnd.motorola.videop", ""),
									new AttributeValue(0, "video/vnd.mpegurl", ""),
									new AttributeValue(0, "video/vnd.nokia.interleaved-multimedia", ""),
									new AttributeValue(0, "video/vnd.objectvideo", ""),
									new AttributeValue(0, "video/vnd.vivo", ""),
									new AttributeValue(0, "video/x-msvideo", ""),
									new AttributeValue(0, "video/x-sgi-movie", ""),
									new AttributeValue(0, "x-conference/x-cooltalk", ""),
							}),
					new AttributeInfo(ATT_CHARSET, 1028,
							"charset",
							Messages.getString("TagInfos.ISCONTENTCHARSET_DESCRIPTION"),
							new AttributeValue[] {
									new AttributeValue(0, "Big-5", ""),
									new AttributeValue(0, "CP1258", ""),
									new AttributeValue(0, "ISO-8859-1", ""),
									new AttributeValue(0, "ISO-8859-10", ""),
									new AttributeValue(0, "ISO-8859-11", ""),
									new AttributeValue(0, "ISO-8859-13", ""),
									new AttributeValue(0, "ISO-8859-14", ""),
									new AttributeValue(0, "ISO-8859-15", ""),
									new AttributeValue(0, "ISO-8859-16", ""),
									new AttributeValue(0, "ISO-8859-2", ""),
									new AttributeValue(0, "ISO-8859-3", ""),
									new AttributeValue(0, "ISO-8859-4", ""),
									new AttributeValue(0, "ISO-8859-5", ""),
									new AttributeValue(0, "ISO-8859-6", ""),
									new AttributeValue(0, "ISO-8859-7", ""),
									new AttributeValue(0, "ISO-8859-8", ""),
									new AttributeValue(0, "ISO-8859-9", ""),
									new AttributeValue(0, "KOI8-R", ""),
									new AttributeValue(0, "KOI8-U", ""),
									new AttributeValue(0, "UTF-16", ""),
									new AttributeValue(0, "UTF-32", ""),
									new AttributeValue(0, "UTF-7", ""),
									new AttributeValue(0, "UTF-8", ""),
									new AttributeValue(0, "Windows-1251", ""),
							}),
					new AttributeInfo(ATT_SESSION, 132, "session",
							Messages.getString("TagInfos.ISCONTENTSESSION_DESCRIPTION")),
					new AttributeInfo(ATT_PERSONALIZED, 132,
							"personalized",
							Messages.getString("TagInfos.ISCONTENTPERSONALIZED_DESCRIPTION")),
					new AttributeInfo(ATT_ENCODE, AttributeInfo.STATUS_MAY_BE_VALUE, "encoding",
							Messages.getString("TagInfos.ISCONTENTENCODING_DESCRIPTION"),
							new AttributeValue[] {
									new AttributeValue(0, "on", ""),
									new AttributeValue(0, "off", ""),
									new AttributeValue(0, "html", ""),
									new AttributeValue(0, "xml", ""),
									new AttributeValue(0, "wml", "") }) });

	/**
	 * The same array instance is handed to the "location" attribute of isredirect and the "url"
	 * attribute of isinclude. An entry added to this list therefore shows up as a suggested value
	 * for both attributes. This array must stay above both of those declarations so that it is
	 * already filled when they are built. Because the field is public and not final, its contents
	 * can be changed from outside this class.
	 */
	public static AttributeValue[] URL_ATTRIBUTE_VALUES = { new AttributeValue(0, "http://", "") };

	/**
	 * Reads URL_ATTRIBUTE_VALUES, which therefore has to be declared and initialized above this
	 * line. The location description is a literal string rather than a Messages key.
	 */
	public static TagInfo TAG_ISREDIRECT = new TagInfo(ISREDIRECT, 0,
			"isredirect", Messages.getString("TagInfos.ISREDIRECT_DESCRIPTION"),
			new AttributeInfo[] { new AttributeInfo(
					ATT_LOCATION,
					1039, "location",
					"The location to redirect to.",
					URL_ATTRIBUTE_VALUES) });

	/**
	 * The "template" attribute passes null for its value list and carries the "url" AttributeInfo
	 * as a trailing argument. As a result, "url" is attached to "template" rather than standing as
	 * its own element in this array. The array therefore has four top-level entries: template,
	 * username, password and mode. "mode" accepts only "automatic" and "server" from its value
	 * list.
	 */
	public static TagInfo TAG_ISINCLUDE = new TagInfo(ISINCLUDE, 0,
			"isinclude", Messages.getString("TagInfos.ISINCLUDE_DESCRIPTION"),
			new AttributeInfo[] { new AttributeInfo(
					ATT_TEMPLATE,
					15, "template",
					Messages.getString("TagInfos.ISINCLUDETEMPLATE_DESCRIPTION"),
					null,
					new AttributeInfo(
							ATT_URL,
							1039, "url",
							Messages.getString("TagInfos.ISINCLUDEURL_DESCRIPTION"),
							URL_ATTRIBUTE_VALUES)),
					new AttributeInfo(
							ATT_USERNAME,
							AttributeInfo.STATUS_MAY_BE_ALL, "username",
							Messages.getString("TagInfos.ISINCLUDEUSERNAME_DESCRIPTION")),
					new AttributeInfo(
							ATT_PASSWORD,
							AttributeInfo.STATUS_MAY_BE_ALL, "password",
							Messages.getString("TagInfos.ISINCLUDEPASSWORD_DESCRIPTION")),
					new AttributeInfo(
							ATT_MODE,
							AttributeInfo.STATUS_MAY_BE_VALUE, "mode",
							Messages.getString("TagInfos.ISINCLUDEMODE_DESCRIPTION"),
							new AttributeValue[] {
									new AttributeValue(0, "automatic", ""),
									new AttributeValue(0, "server", "") })
			}

	);

	/**
	 * Declares "template", "name" and "attribute" for ismodule. The last two use literal
	 * descriptions instead of Messages keys.
	 */
	public static TagInfo TAG_ISMODULE = new TagInfo(ISMODULE, 0,
			"ismodule", Messages.getString("TagInfos.ISMODULE_DESCRIPTION"),
			new AttributeInfo[] {
					new AttributeInfo(ATT_TEMPLATE, 15,
							"template",
							Messages.getString("TagInfos.ISMODULETEMPLATE_DESCRIPTION")),
					new AttributeInfo(ATT_NAME, 5, "name",
							"The name of this module."),
					new AttributeInfo(ATT_ATTRIBUTE, AttributeInfo.STATUS_MAY_BE_VALUE, "attribute",
							"The name of a custom attribute.") });

	/**
	 * These are the suggested values for the isprint "style" attribute. The field must be
	 * initialized before TAG_ISPRINT, which captures the array when it is constructed. Every entry
	 * has an empty description, and the names are the literal strings offered as values.
	 */
	public static AttributeValue[] STYLE_VALUES = {
			new AttributeValue(0, "MONEY_SHORT", ""),
			new AttributeValue(0, "MONEY_LONG", ""),
			new AttributeValue(0, "EURO_SHORT", ""),
			new AttributeValue(0, "EURO_LONG", ""),
			new AttributeValue(0, "EURO_COMBINED", ""),
			new AttributeValue(0, "INTEGER", ""),
			new AttributeValue(0, "DECIMAL", ""),
			new AttributeValue(0, "QUANTITY_SHORT", ""),
			new AttributeValue(0, "QUANTITY_LONG", ""),
			new AttributeValue(0, "DATE_SHORT", ""),
			new AttributeValue(0, "DATE_LONG", ""),
			new AttributeValue(0, "DATA_TIME", "")
	};

	/**
	 * The "encoding" value list here ("on", "off", "html") is a separate array from the one on
	 * iscontent, which adds "xml" and "wml". Changing one list does not affect the other. Unlike
	 * most descriptions in this class, the "formatter" description is a literal string rather than
	 * a Messages key.
	 */
	public static TagInfo TAG_ISPRINT = new TagInfo(ISPRINT, 0,
			"isprint", Messages.getString("TagInfos.ISPRINT_DESCRIPTION"),
			new AttributeInfo[] {
					new AttributeInfo(ATT_ENCODE, AttributeInfo.STATUS_MAY_BE_VALUE, "encoding",
							Messages.getString("TagInfos.ISPRINTENCODING_DESCRIPTION"),
							new AttributeValue[] { new AttributeValue(0, "on", ""),
									new AttributeValue(0, "off", ""),
									new AttributeValue(0, "html", "") }),
					new AttributeInfo(ATT_VALUE, 15, "value",
							Messages.getString("TagInfos.ISPRINTVALUE_DESCRIPTION")),
					new AttributeInfo(ATT_STYLE, AttributeInfo.STATUS_MAY_BE_VALUE, "style",
							Messages.getString("TagInfos.ISPRINTSTYLE_DESCRIPTION"),
							STYLE_VALUES),
					new AttributeInfo(ATT_PADDING, 78, "padding",
							Messages.getString("TagInfos.ISPRINTPADDING_DESCRIPTION")),
					new AttributeInfo(ATT_FORMAT, AttributeInfo.STATUS_MAY_BE_ALL, "formatter",
							"Use this attribute to define a formatter string to control how ISPRINT outputs your expression's result.")
			});

	/**
	 * "value" and "name" are the two attributes of isset. The name description is a literal
	 * string.
	 */
	public static TagInfo TAG_ISSET = new TagInfo(ISSET, 0,
			"isset", Messages.getString("TagInfos.ISSET_DESCRIPTION"),
			new AttributeInfo[] {
					new AttributeInfo(ATT_VALUE, 15, "value",
							Messages.getString("TagInfos.ISSETVALUE_DESCRIPTION")),
					new AttributeInfo(ATT_NAME, 5, "name",
							"The name under the set value is accessible.")
			});

	/**
	 * This is the only tag built with the five-argument constructor: no attribute array and no
	 * linked tag.
	 */
	public static TagInfo TAG_ISCOMMENT = new TagInfo(ISCOMMENT, TagInfo.STATUS_NEEDS_CLOSING, "iscomment", Messages
			.getString("TagInfos.ISCOMMENT_DESCRIPTION"));

	/**
	 * Private and unchanging after the static block, these arrays are reachable from outside only
	 * through the "hour" and "minute" attributes of TAG_ISCACHE. They must be declared above
	 * TAG_ISCACHE, because a forward simple-name reference from its initializer would not compile.
	 */
	private static AttributeValue[] HOURS = new AttributeValue[24];
	/**
	 * The array starts as 60 null slots, and only the static block directly below fills them, so
	 * both arrays have to be declared before that block. Any initializer placed between these
	 * declarations and the block would see the slots still null if it read their elements.
	 * TAG_ISCACHE is declared after the block, so by the time its initializer runs every slot of
	 * HOURS and MINUTES already holds a value.
	 */
	private static AttributeValue[] MINUTES = new AttributeValue[60];
	static {
		// One entry per hour, with values "0" through "23"; for example HOURS[7] has the value
		// "7". The array length of 24 fixes the range, so the loop bound follows the array and
		// needs no separate constant.
		for (int i = 0; i < HOURS.length; i++) {
			// Each hour gets a description built by string concatenation, so i = 7 yields the
			// value "7" and a description that starts with "7th" and ends with the note about the
			// 24-hour clock. This sets hour entries apart from minute entries, which carry empty
			// descriptions. The first argument is 0, as it is in every other AttributeValue in
			// this class.
			HOURS[i] = new AttributeValue(0, String.valueOf(i), i + "th our (the 24 hour clock is used.)");
		}
		// One entry per minute, with values "0" through "59", each with an empty description.
		// MINUTES[30] has the value "30". The range comes only from the array length of 60.
		for (int i = 0; i < MINUTES.length; i++) {
			// String.valueOf gives plain decimal with no zero padding, so minute 5 is offered as
			// "5", not "05". Anything that matches a typed minute against these values has to use
			// the same unpadded form. The description stays empty here, unlike the hour entries
			// above, and the first argument is 0 as elsewhere in the class.
			MINUTES[i] = new AttributeValue(0, String.valueOf(i), "");
		}
	}

	/**
	 * Both the "minute" and "hour" attributes take their value lists from the private arrays
	 * filled in the static block above. "type" offers "relative" and "daily", each with a
	 * description explaining when the cached page is removed. Unlike the other value lists in this
	 * class, these descriptions are not empty.
	 */
	public static TagInfo TAG_ISCACHE = new TagInfo(
			ISCACHE,
			0,
			"iscache",
			Messages.getString("TagInfos.ISCACHE_DESCRIPTION"),
			new AttributeInfo[] {
					new AttributeInfo(ATT_MINUTE, 1070, "minute",
							Messages.getString("TagInfos.ISCACHEMINUTE_DESCRIPTION"),
							MINUTES),
					new AttributeInfo(ATT_HOUR, 1070, "hour",
							Messages.getString("TagInfos.ISCACHEHOUR_DESCRIPTION"), HOURS),
					new AttributeInfo(ATT_TYPE, 5, "type",
							Messages.getString("TagInfos.ISCACHETYPE_DESCRIPTION"),
							new AttributeValue[] {
									new AttributeValue(
											0,
											"relative",
											"Allows you to specify a certain period of time, in minutes and hours, after which the page will be deleted from the cache."),
									new AttributeValue(
											0,
											"daily",
											"Allows you to specify a specific time when the page will be deleted from the cache.") })
			});

	/**
	 * "keyword" is the single attribute here. Its description is a literal string, not a Messages
	 * key.
	 */
	public static TagInfo TAG_ISCACHEKEY = new TagInfo(ISCACHEKEY, 0, "iscachekey", Messages
			.getString("TagInfos.ISCACHEKEY_DESCRIPTION"), new AttributeInfo[] { new AttributeInfo(
			ATT_KEYWORD, 15, "keyword",
			"The keyword.") });

	/**
	 * Every tag definition must be listed here to appear in this array; a TagInfo declared above
	 * but left out of it is not part of TAGS. The list is ordered by constant name, not by tag
	 * name, which is why TAG_ISELSE comes before TAG_ISIF and TAG_ISIFELSE even though the markup
	 * name "iselseif" sorts between "iselse" and "isif". This array must stay the last static
	 * initializer that reads the tag fields. Static fields initialize in textual order, so an
	 * entry whose field was declared further down would still be null here. The array holds the
	 * objects as they were at class initialization, so later reassigning one of the public fields
	 * does not change what TAGS contains.
	 */
	public static TagInfo[] TAGS = new TagInfo[] {
			TAG_ISBREAK,
			TAG_ISCACHE,
			TAG_ISCACHEKEY,
			TAG_ISCOMMENT,
			TAG_ISCONTENT,
			TAG_ISCOOKIE,

			TAG_ISELSE,
			TAG_ISIF,
			TAG_ISIFELSE,
			TAG_ISINCLUDE,
			TAG_ISLOOP,
			TAG_ISMODULE,
			TAG_ISNEXT,
			TAG_ISPRINT,
			TAG_ISREDIRECT,
			TAG_ISSET
	};
}
