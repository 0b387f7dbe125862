/* Stand-in for Doubango's tinyWRAP: codec ids, one bit each. */
package org.doubango.tinyWRAP;

/**
 * Unlike SWIG's generated enum classes, this stub has no swigToEnum lookup from an int back to a
 * constant.
 */
public final class tdav_codec_id_t {
	public static final tdav_codec_id_t tdav_codec_id_amr_nb_oa = new tdav_codec_id_t("amr_nb_oa", 1 << 0);
	public static final tdav_codec_id_t tdav_codec_id_amr_nb_be = new tdav_codec_id_t("amr_nb_be", 1 << 1);
	public static final tdav_codec_id_t tdav_codec_id_gsm = new tdav_codec_id_t("gsm", 1 << 2);
	public static final tdav_codec_id_t tdav_codec_id_pcma = new tdav_codec_id_t("pcma", 1 << 3);
	public static final tdav_codec_id_t tdav_codec_id_pcmu = new tdav_codec_id_t("pcmu", 1 << 4);
	public static final tdav_codec_id_t tdav_codec_id_ilbc = new tdav_codec_id_t("ilbc", 1 << 5);
	public static final tdav_codec_id_t tdav_codec_id_speex_nb = new tdav_codec_id_t("speex_nb", 1 << 6);
	public static final tdav_codec_id_t tdav_codec_id_speex_wb = new tdav_codec_id_t("speex_wb", 1 << 7);
	public static final tdav_codec_id_t tdav_codec_id_speex_uwb = new tdav_codec_id_t("speex_uwb", 1 << 8);
	public static final tdav_codec_id_t tdav_codec_id_bv16 = new tdav_codec_id_t("bv16", 1 << 9);
	public static final tdav_codec_id_t tdav_codec_id_bv32 = new tdav_codec_id_t("bv32", 1 << 10);
	public static final tdav_codec_id_t tdav_codec_id_opus = new tdav_codec_id_t("opus", 1 << 11);
	public static final tdav_codec_id_t tdav_codec_id_g729ab = new tdav_codec_id_t("g729ab", 1 << 12);
	public static final tdav_codec_id_t tdav_codec_id_g722 = new tdav_codec_id_t("g722", 1 << 13);

	private final String mName;
	private final int mValue;

	private tdav_codec_id_t(String name, int value) {
		mName = name;
		mValue = value;
	}

	public int swigValue() {
		return mValue;
	}

	@Override
	public String toString() {
		// Gives the short name, such as pcma, where SWIG's class gives the full constant name,
		// such as tdav_codec_id_pcma.
		return mName;
	}
}
