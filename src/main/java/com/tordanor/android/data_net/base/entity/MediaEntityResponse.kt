package com.tordanor.android.data_net.base.entity

/**
 * Marks the item types that a paged ContentResponse carries.
 */
interface MediaEntityResponse
