package com.tordanor.android.base_core.domain

interface BaseIdEntity {
    val id: Int
}

interface BaseNameEntity : BaseIdEntity {
    val name: String?
}

/** Marker of a request sent to a use case. */
interface Action

/** Marker of a use-case model. */
interface BaseModel

/** A model state that may name the screen it belongs to. */
interface GlobalModelState

/** A use-case result sent to the screens; navItem names the screen it is meant for. */
interface Event {
    val navItem: NavigationItems?
}

/** A placeholder row item with no content. */
class EmptyObject(override val id: Int = -1, override val name: String? = null, val message: String? = null) : BaseNameEntity

data class IdDTO(val id: Int)

interface DictionaryProvider {
    fun getStringFromRes(key: String): String?
}

interface OutSideLoginListener {
    fun onLoginFinished()
}
