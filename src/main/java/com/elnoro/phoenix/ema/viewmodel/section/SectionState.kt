package com.elnoro.phoenix.ema.viewmodel.section

/**
 * Identity of a section screen. The fragment writes it from its arguments; data-class copies of the subclasses do
 * not carry these fields.
 */
abstract class SectionState {
    var sectionId: String = ""
    var sectionName: String = ""
    var sectionUrl: String = ""
}
