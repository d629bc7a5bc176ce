// Stand-in for Gradle's Kotlin DSL (org.gradle.kotlin.dsl), which ships only inside a Gradle
// distribution: just the members that the plugins call, written from those callers.
package org.gradle.kotlin.dsl

import org.gradle.api.Action
import org.gradle.api.DomainObjectCollection
import org.gradle.api.NamedDomainObjectCollection
import org.gradle.api.NamedDomainObjectContainer
import org.gradle.api.Named
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.Task
import org.gradle.api.artifacts.Configuration
import org.gradle.api.artifacts.Dependency
import org.gradle.api.artifacts.ExternalModuleDependency
import org.gradle.api.artifacts.dsl.DependencyHandler
import org.gradle.api.model.ObjectFactory
import org.gradle.api.plugins.ExtensionAware
import org.gradle.api.plugins.ExtensionContainer
import org.gradle.api.plugins.PluginAware
import org.gradle.api.tasks.TaskContainer
import org.gradle.api.tasks.TaskProvider
import kotlin.reflect.KProperty

inline fun <reified T : Plugin<*>> PluginAware.apply() = pluginManager.apply(T::class.java)

inline fun <reified T : Any> Project.configure(noinline configuration: T.() -> Unit) =
    extensions.configure(configuration)

inline fun <reified T : Any> ExtensionContainer.configure(noinline configuration: T.() -> Unit) =
    configure(T::class.java, Action<T> { configuration() })

inline fun <reified T : Any> ExtensionContainer.create(name: String): T = create(name, T::class.java)

inline fun <reified T : Any> ExtensionAware.the(): T = extensions.getByType(T::class.java)

inline fun <reified T : Named> ObjectFactory.named(name: String): T = named(T::class.java, name)

inline fun <reified T : Task> TaskContainer.register(name: String, noinline configuration: T.() -> Unit): TaskProvider<T> =
    register(name, T::class.java, Action<T> { configuration() })

inline fun <reified S : Any> DomainObjectCollection<in S>.withType(): DomainObjectCollection<S> = withType(S::class.java)

inline fun <reified S : Any> DomainObjectCollection<in S>.withType(noinline configuration: S.() -> Unit): DomainObjectCollection<S> =
    withType(S::class.java, Action<S> { configuration() })

/** The element named as the property, which must exist already. */
val <T : Any> NamedDomainObjectCollection<T>.getting: ExistingDomainObjectDelegateProvider<T>
    get() = ExistingDomainObjectDelegateProvider { getByName(it) }

/** A new element named as the property. */
val <T : Any> NamedDomainObjectContainer<T>.creating: ExistingDomainObjectDelegateProvider<T>
    get() = ExistingDomainObjectDelegateProvider { create(it) }

class ExistingDomainObjectDelegateProvider<T>(private val lookup: (String) -> T) {
    operator fun provideDelegate(thisRef: Any?, property: KProperty<*>) = ExistingDomainObjectDelegate(lookup(property.name))
}

class ExistingDomainObjectDelegate<T>(val delegate: T)

operator fun <T> ExistingDomainObjectDelegate<T>.getValue(thisRef: Any?, property: KProperty<*>): T = delegate

fun Project.dependencies(configuration: DependencyHandlerScope.() -> Unit) =
    DependencyHandlerScope(dependencies).configuration()

/**
 * Gradle's DependencyHandlerScope delegates to DependencyHandler and also accepts configuration
 * names given as strings; this stub offers only the two Configuration invoke forms.
 */
class DependencyHandlerScope(private val handler: DependencyHandler) {

    operator fun Configuration.invoke(dependencyNotation: Any): Dependency? = handler.add(name, dependencyNotation)

    operator fun Configuration.invoke(
        dependencyNotation: String,
        configuration: ExternalModuleDependency.() -> Unit
    ): ExternalModuleDependency = (handler.create(dependencyNotation) as ExternalModuleDependency)
        .apply(configuration)
        .also { handler.add(name, it) }
}
