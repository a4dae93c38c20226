/*
 * Builds a flat list of home items with a header item inserted before each new section, and
 * records where each section starts for the scrollbar. Items must be added in display order,
 * because addItem compares each item's section with the one before it and only adds a header when
 * the section changes. The section index is exposed only once the list is large enough.
 */
package dralalio.launcher.scrollbar

import dralalio.launcher.core.AppComponents
import dralalio.launcher.scrollbar.ScrollManager.Section
import kotlin.math.max
import unnamed.HomeItem
import unnamed.SectionItem

class SectionIndex(private val launcher: AppComponents, private val hsiList: MutableList<HomeItem>) {
    private var lastSection: Section? = null
    val sections: ArrayList<IndexSection> = ArrayList(30)


    /**
     * Capacity is initialSize plus at least 30. For example, 10 gives 40 and 50 gives 100.
     */
    constructor(launcher: AppComponents, initialSize: Int) : this(launcher, ArrayList(initialSize + max(30, initialSize)))

    fun getHsiList(): List<HomeItem> {
        return hsiList
    }

    val sectionsOrEmpty: List<SectionIndex.IndexSection>
        get() = if (hsiList.size >= 6 && sections.size >= 3) {
            sections
        } else emptyList()

    fun addSectionHeader(section: Section) {
        sections.add(IndexSection(section, -1))
    }

    fun addItem(hsi: HomeItem) {
        val currentSection = hsi.scrollbarState
        if (lastSection == null || lastSection != currentSection) {
            lastSection = currentSection
            // Section types 4 and 0 get no header item of their own
            if (currentSection.type != 4 && currentSection.type != 0) {
                // The stored index points just past the header. For a first item, the header lands
                // at 0 and the item, and the index, at 1.
                sections.add(IndexSection(currentSection, hsiList.size + 1))
                hsiList.add(SectionItem(launcher, currentSection))
            }
        }
        hsiList.add(hsi)
    }

    class IndexSection(val section: Section, val index: Int) {
        val isHeader: Boolean
            get() = index == -1

        override fun toString(): String {
            return "IndexSection(section=$section)"
        }
    }

    companion object
}
