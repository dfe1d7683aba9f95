/*
 * Defines per-language alphabets as insertion-ordered maps from each base letter to the variant
 * spellings grouped under it, with null for letters that have none. getAlphabetByLocale picks one
 * by language code and falls back to English for any other code. Because linkedMapOf keeps
 * declaration order, iterating a map yields letters in alphabet order, for example Ñ right after N
 * in Spanish.
 */
package com.tordanor.android.base_ui.common

import java.util.Locale

/**
 * The English map has 26 keys, all mapped to null.
 */
private val engAlphabet = linkedMapOf(
    Pair("A", null),
    Pair("B", null),
    Pair("C", null),
    Pair("D", null),
    Pair("E", null),
    Pair("F", null),
    Pair("G", null),
    Pair("H", null),
    Pair("I", null),
    Pair("J", null),
    Pair("K", null),
    Pair("L", null),
    Pair("M", null),
    Pair("N", null),
    Pair("O", null),
    Pair("P", null),
    Pair("Q", null),
    Pair("R", null),
    Pair("S", null),
    Pair("T", null),
    Pair("U", null),
    Pair("V", null),
    Pair("W", null),
    Pair("X", null),
    Pair("Y", null),
    Pair("Z", null),
)

/**
 * Ñ is its own key, giving 27 keys. Variant entries are strings that mix case and include
 * two-character forms such as "a'" and "u:".
 */
private val spanishAlphabet = linkedMapOf(
    Pair("A", listOf("Á", "à", "a'")),
    Pair("B", null),
    Pair("C", listOf("ç")),
    Pair("D", null),
    Pair("E", listOf("é", "è", "e'")),
    Pair("F", null),
    Pair("G", null),
    Pair("H", null),
    Pair("I", listOf("í", "ì", "i'")),
    Pair("J", null),
    Pair("K", null),
    Pair("L", null),
    Pair("M", null),
    Pair("N", null),
    Pair("Ñ", null),
    Pair("O", listOf("ó", "ò", "o'")),
    Pair("P", null),
    Pair("Q", null),
    Pair("R", null),
    Pair("S", null),
    Pair("T", null),
    Pair("U", listOf("ü", "ú", "ù", "u'", "u:")),
    Pair("V", null),
    Pair("W", null),
    Pair("X", null),
    Pair("Y", null),
    Pair("Z", null),
)

/**
 * The French map has 26 keys; here Y also carries a variant.
 */
private val frenchAlphabet = linkedMapOf(
    Pair("A", listOf("À", "â", "æ")),
    Pair("B", null),
    Pair("C", listOf("ç")),
    Pair("D", null),
    Pair("E", listOf("É", "è", "ê", "ë")),
    Pair("F", null),
    Pair("G", null),
    Pair("H", null),
    Pair("I", listOf("î", "ï")),
    Pair("J", null),
    Pair("K", null),
    Pair("L", null),
    Pair("M", null),
    Pair("N", null),
    Pair("O", listOf("Ô", "œ")),
    Pair("P", null),
    Pair("Q", null),
    Pair("R", null),
    Pair("S", null),
    Pair("T", null),
    Pair("U", listOf("Ù", "û", "ü")),
    Pair("V", null),
    Pair("W", null),
    Pair("X", null),
    Pair("Y", listOf("ÿ")),
    Pair("Z", null),
)

/**
 * The ordinal indicators ª and º are listed under A and O.
 */
private val portugueseAlphabet = linkedMapOf(
    Pair("A", listOf("Á", "à", "â", "ã", "ª")),
    Pair("B", null),
    Pair("C", listOf("ç")),
    Pair("D", null),
    Pair("E", listOf("É", "ê", "ë")),
    Pair("F", null),
    Pair("G", null),
    Pair("H", null),
    Pair("I", listOf("Í")),
    Pair("J", null),
    Pair("K", null),
    Pair("L", null),
    Pair("M", null),
    Pair("N", null),
    Pair("O", listOf("Ò", "ó", "ô", "õ", "º")),
    Pair("P", null),
    Pair("Q", null),
    Pair("R", null),
    Pair("S", null),
    Pair("T", null),
    Pair("U", listOf("Ú", "ü")),
    Pair("V", null),
    Pair("W", null),
    Pair("X", null),
    Pair("Y", null),
    Pair("Z", null),
)

/**
 * Locale("es").language is "es", the same text as spanishTag, and likewise "pt" for Portuguese.
 */
val SPANISH_LOCALE = Locale("es")
const val spanishTag = "es"
val PORTUGUESE_LOCALE = Locale("pt")
const val portugueseTag = "pt"

/**
 * Matching compares the exact lowercase language code, so "fr" selects French while "FR" or
 * "fr-FR" fall back to English.
 */
fun getAlphabetByLocale(locale: String): Map<String, List<String>?> {
    // English is preset so any unmatched code keeps it without an else branch.
    var currentAlphabet: Map<String, List<String>?> = engAlphabet

    when (locale) {
        Locale.ENGLISH.language -> {
            currentAlphabet = engAlphabet
        }
        Locale.FRENCH.language -> {
            currentAlphabet = frenchAlphabet
        }

        SPANISH_LOCALE.language -> {
            currentAlphabet = spanishAlphabet
        }

        PORTUGUESE_LOCALE.language -> {
            currentAlphabet = portugueseAlphabet
        }
    }
    return currentAlphabet
}
