/*
 * Lists the server error codes the client recognises, pairing each enum entry with the code string
 * it stands for.
 */
package com.tordanor.android.data_net.base.entity

/**
 * The constructor argument is copied into the mutable code property below rather than kept as a
 * val.
 */
enum class ErrorCode(code: String) {
    EC01("EC01"),
    EC02("EC02"),
    EC03("EC03"),
    EC04("EC04"),
    EC05("EC05"),
    EC06("EC06"),
    EC07("EC07"),
    EC10("EC10"),
    EC11("EC11"),
    EC12("EC12"),
    EC13("EC13"),
    EC14("EC14"),
    EC15("EC15"),
    EC16("EC16"),
    EC20("EC20"),
    EC21("EC21"),

    /**
     * From here on, several entry names differ from their code strings; for example, EC22 carries
     * "WG0022", so matching must compare code and not name.
     */
    EC22("WG0022"),
    EC23("EC23"),
    /**
     * This entry shares its code string with WG0024 further down, so that string alone does not
     * identify a single entry.
     */
    EC24("WG0024"),
    EC25("WG0025"),
    EC26("WG0026"),
    EC27("WG0027"),
    EC28("WG0028"),
    EC29("WG0029"),
    EC30("WG0030"),
    EC31("WG0031"),
    EC32("WG0032"),
    EC33("WG0033"),
    EC35("WG0035"),
    EC36("WG0036"),

    WG0400("WG0400"),
    WG0500("WG0500"),

    EC50("EC50"),
    EC55("EC55"),

    EC200("EC200"),
    EC300("EC300"),

    SP0101("SP0101"),
    PL0201("PL0201"),
    /**
     * The entry name and its code string differ here too.
     */
    ERROR_PID_IS_WRONG("PID_IS_WRONG"),

    WB0400("WB0400"),
    WB0500("WB0500"),
    WB0051("WB0051"),

    WG0023("WG0023"),

    WG0018 ("WG0018"),
    WG0024 ("WG0024"),
    WG0034("WG0034"),
    WG0037("WG0037"),
    WG0038("WG0038"),
    WG0044("WG0044"),
    WG0045("WG0045"),
    WG0046("WG0046"),
    WG0047("WG0047"),
    WG0048("WG0048"),
    WG0062("WG0062"),
    WG0063("WG0063"),
    WG0064("WG0064"),
    WG0065("WG0065"),
    WG0066("WG0066"),
    WG0067("WG0067"),
    WB0052("WB0052"),
    WG0068("WG0068"),
    WG0069("WG0069"),
    WG0070("WG0070"),
    WG0071("WG0071"),
    WG0072("WG0072"),
    WG0073("WG0073"),
    WG0074("WG0074"),
    WG0075("WG0075"),
    WG0076("WG0076"),
    WG0077("WG0077"),
    WG0078("WG0078"),
    WG0079("WG0079"),
    WG0080("WG0080"),
    WG0081("WG0081"),
    WG0082("WG0082"),
    WG0083("WG0083"),

    UNKNOWN("");

    /**
     * Code can be reassigned only inside this module, and since each entry is a single shared
     * instance, any change is seen by every user.
     */
    var code: String = code
        internal set
}
