/*
 * Backs a spinner of subsections, drawing both the closed view and the drop-down rows with one row
 * helper and the platform's two spinner layouts.
 */
package com.elnoro.phoenix.ema.view.fragment

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.elnoro.phoenix.ema.domain.RegularSection

/**
 * The subsection spinner's rows: one per subsection, showing its name. selectedPosition is the
 * subsection whose stories are shown.
 */
class SubsectionsAdapter(private val activity: Activity, private val subSections: List<RegularSection>) : BaseAdapter() {

    var selectedPosition = 0

    override fun getCount(): Int = subSections.size

    override fun getItem(position: Int): RegularSection = subSections[position]

    /**
     * Ids are positions, so an id names a row only as long as the list stays the same.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View =
            row(android.R.layout.simple_spinner_item, position, convertView, parent)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View =
            row(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent)

    /**
     * Reuses convertView when given; the cast holds because both platform layouts have a TextView
     * as their root, and a null name shows as an empty row.
     */
    private fun row(layout: Int, position: Int, convertView: View?, parent: ViewGroup?): View =
            (convertView ?: activity.layoutInflater.inflate(layout, parent, false)).apply {
                (this as TextView).text = getItem(position).name.orEmpty()
            }
}
