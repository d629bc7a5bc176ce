/*
 * Runs one configuration action against the app's Android components extension once an app plugin
 * is seen. It tries three routes in turn: lookup by type, then a factory, then deferred
 * configuration by type.
 */
package io.appmetrica.gradle.android.codequality

import com.android.build.api.variant.ApplicationAndroidComponentsExtension
import com.android.build.gradle.AppPlugin
import org.gradle.api.Action
import org.gradle.api.Project
import org.gradle.internal.deprecation.DeprecationLogger

internal class AppPluginConfigurer(
    private val project: Project,
    private val plugin: AndroidCodeQualityPlugin
) : (AppPlugin) -> Unit {

    override fun invoke(appPlugin: AppPlugin) {
        val configureAction = ExtensionConfiguration(plugin, project)

        val codequalityExtension =
            project.extensions.findByType(ApplicationAndroidComponentsExtension::class.java)
        // When lookup by type finds the extension, the action runs at once.
        if (codequalityExtension != null) {
            configureAction(codequalityExtension)
        } else {
            val extensionFactory = ExtensionFactory(project)
            // Otherwise the factory's result is taken with Gradle deprecation warnings suppressed.
            // A non-null result is cast, so any other type throws a ClassCastException.
            val foundExtension = DeprecationLogger.whileDisabled(extensionFactory)
            if (foundExtension != null) {
                configureAction(foundExtension as ApplicationAndroidComponentsExtension)
            } else {
                // With neither route yielding an extension, the action is handed to
                // extensions.configure by type.
                project.extensions.configure(
                    ApplicationAndroidComponentsExtension::class.java,
                    Action<ApplicationAndroidComponentsExtension> { configureAction(it) }
                )
            }
        }

    }
}
