/*
 * Gives activities a Kodein container that is kept across configuration changes, built by
 * extending the closest parent container with overrides allowed, using this activity as the
 * injection context.
 */
package com.bratalia.music.base

import androidx.appcompat.app.AppCompatActivity
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.KodeinContext
import org.kodein.di.android.closestKodein
import org.kodein.di.android.retainedKodein
import org.kodein.di.generic.kcontext

/**
 * Base activity, that can use dependency injection in kotlin library
 */
abstract class BaseKodeinActivity : AppCompatActivity(), KodeinAware {

    override val kodeinContext: KodeinContext<*> = kcontext(this)
    private val parentKodein: Kodein by closestKodein()
    override val kodein: Kodein by retainedKodein {
        extend(parentKodein, true)
    }
}
