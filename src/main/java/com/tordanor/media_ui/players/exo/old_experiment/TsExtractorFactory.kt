package com.tordanor.media_ui.players.exo.old_experiment

import com.google.android.exoplayer2.extractor.Extractor
import com.google.android.exoplayer2.extractor.ExtractorsFactory
import com.google.android.exoplayer2.extractor.ts.TsExtractor

/**
 * The decrypted ExpressPlay UDP stream is MPEG-TS, so only a TS extractor is offered.
 */
class TsExtractorFactory : ExtractorsFactory {
    override fun createExtractors(): Array<Extractor> = arrayOf(TsExtractor())
}
