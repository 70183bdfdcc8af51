// Part of the stand-in for the Compose host that androidx.activity.compose.setContent puts into the
// Activity: reads the texts its scene shows, as a person looking at the TV would, and whether a
// text field holds the focus.
package androidx.activity.compose

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull

/** The texts and text-field contents on screen, in layout order. */
fun ComposeHostView.texts(): List<String> {
    val out = ArrayList<String>()
    fun walk(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { out += it.text }
        node.children.forEach(::walk)
    }
    frame()
    scene?.semanticsOwners?.forEach { walk(it.unmergedRootSemanticsNode) }
    return out
}

/** Whether a text field holds the focus. */
internal fun ComposeHostView.textFieldFocused(): Boolean {
    fun focusedField(node: SemanticsNode): Boolean =
        (node.config.getOrNull(SemanticsProperties.Focused) == true && SemanticsProperties.EditableText in node.config) ||
            node.children.any(::focusedField)
    return scene?.semanticsOwners?.any { focusedField(it.unmergedRootSemanticsNode) } == true
}
