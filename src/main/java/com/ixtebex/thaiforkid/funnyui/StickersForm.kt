/*
 * Shows a sticker collection screen with three tabs of sticker grids. Each cell shows how many of
 * that sticker are owned, and shows a plain or "_w" image depending on whether that count is above
 * zero. onCreate wires the buttons and hides the detail panel. Then initViews fills the three data
 * lists from the database held by ContentLoader and attaches one adapter per grid, and
 * selectTab(1) shows the first grid. The three adapters share the ViewHolder row pattern and the
 * activity's customFont, so that font must be loaded before any row is drawn. Tapping an owned
 * sticker in the first grid opens the detail panel through showSticker, and onClick routes every
 * button, tab and detail-image tap.
 */
package com.ixtebex.thaiforkid.funnyui

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import app.topics.ContentLoader
import com.ixtebex.thaiforkid.R.drawable as DrawableRes
import app.topics.EdgeToEdgeActivity
import com.ixtebex.thaiforkid.R.id as ResourceIdsPrimary
import com.ixtebex.thaiforkid.R.layout as ResourceIdsSecondary
import app.topics.TypefaceCache
import java.util.ArrayList

class StickersForm : EdgeToEdgeActivity(), View.OnClickListener {

    /**
     * The three grids are looked up in initViews, which runs after setContentView. loadStickerData
     * and the item listener dereference them with !!, so a layout without these ids throws there.
     */
    private var gridTab1: GridView? = null
    private var gridTab2: GridView? = null
    private var gridTab3: GridView? = null
    private lateinit var relDetail: RelativeLayout
    private lateinit var imgImage: ImageView
    private lateinit var textInfo: TextView
    private lateinit var btnSet1: Button
    private lateinit var btnSet2: Button
    private lateinit var btnSet3: Button
    private lateinit var viewFlipper: ViewFlipper
    /**
     * Adapters and data lists are assigned only inside loadStickerData's single try block. If one
     * database read throws, that tab and every tab after it is left without an adapter, and its
     * lateinit list stays unset.
     */
    private var adapterTab1: ResourceStickerAdapter? = null
    private var adapterTab2: AssetStickerAdapter? = null
    private var adapterTab3: AssetStickerListAdapter? = null
    private lateinit var data1: ArrayList<StickerItem>
    private lateinit var data2: ArrayList<StickerEntry>
    private lateinit var data3: ArrayList<StickerEntry>
    /**
     * Bold font shared by the title, the close button and every grid cell's count text. It is
     * assigned in onCreate before initViews, since each getView reads it unguarded.
     */
    private lateinit var customFont: Typeface

    /**
     * Tab-1 row: a numeric sticker id from 1 to 36 and the owned count, where 0 means not owned.
     */
    class StickerItem(var id: Int, var count: Int)

    /**
     * Tab-2 and tab-3 row, keyed by a name taken from ContentLoader instead of a number. The name
     * also forms the asset file path.
     */
    class StickerEntry(var stickerName: String, var count: Int)

    /**
     * Child views cached in a row's tag, so a recycled row reuses them instead of calling
     * findViewById again.
     */
    class ViewHolder {
        var countText: TextView? = null
        var image: ImageView? = null
    }

    private inner class ResourceStickerAdapter(context: Context, private val layoutRes: Int,
                                               private val data: ArrayList<StickerItem>) :
        ArrayAdapter<StickerItem>(context, layoutRes, data) {

        /**
         * A null convertView inflates a new row and attaches a ViewHolder; otherwise the holder is
         * read back from the recycled row's tag. The cast therefore relies on every row having
         * come through the inflate branch.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder: ViewHolder
            val view: View

            if (convertView == null) {
                val inflater = (context as Activity).layoutInflater
                view = inflater.inflate(layoutRes, parent, false)
                holder = ViewHolder()
                holder.countText = view.findViewById(ResourceIdsPrimary.txtCount)
                holder.image = view.findViewById(ResourceIdsPrimary.imgSticker)
                holder.image!!.maxHeight = 120
                holder.image!!.maxWidth = 120
                view.tag = holder
            } else {
                view = convertView
                holder = convertView.tag as ViewHolder
            }

            // position indexes the list given to the constructor, so cells appear in the order
            // loadStickerData built them.
            val entry = data[position]
            holder.countText!!.typeface = customFont
            holder.countText!!.text = entry.count.toString()

            // The count picks the image. For id 5 with count 2, the resource named "sticker_" plus
            // the padded id loads at 170x170; with count 0 the same name plus "_w" loads at
            // 150x150. Glide shows the placeholder while loading and also on failure.
            if (entry.count > 0) {
                val imageUrl = ContentLoader.getStickerResource(this@StickersForm,
                    "sticker_" + ContentLoader.padNumber3Digits(entry.id))
                Glide.with(this@StickersForm)
                    .load(imageUrl)
                    .apply(RequestOptions()
                        .placeholder(DrawableRes.stickerPlaceholder)
                        .error(DrawableRes.stickerPlaceholder)
                        .override(170, 170))
                    .into(holder.image!!)
            } else {
                val grayImageUrl = ContentLoader.getStickerResource(this@StickersForm,
                    "sticker_" + ContentLoader.padNumber3Digits(entry.id) + "_w")
                Glide.with(this@StickersForm)
                    .load(grayImageUrl)
                    .apply(RequestOptions()
                        .placeholder(DrawableRes.stickerPlaceholder)
                        .error(DrawableRes.stickerPlaceholder)
                        .override(150, 150))
                    .into(holder.image!!)
            }

            return view
        }
    }

    /**
     * Uses the same row recycling as ResourceStickerAdapter, but images come from the app's assets
     * by sticker name rather than through ContentLoader.getStickerResource.
     */
    private inner class AssetStickerAdapter(context: Context, private val layoutRes: Int,
                                            private val data: ArrayList<StickerEntry>) :
        ArrayAdapter<StickerEntry>(context, layoutRes, data) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder: ViewHolder
            val view: View

            if (convertView == null) {
                val inflater = (context as Activity).layoutInflater
                view = inflater.inflate(layoutRes, parent, false)
                holder = ViewHolder()
                holder.countText = view.findViewById(ResourceIdsPrimary.txtCount)
                holder.image = view.findViewById(ResourceIdsPrimary.imgSticker)
                holder.image!!.maxHeight = 120
                holder.image!!.maxWidth = 120
                view.tag = holder
            } else {
                view = convertView
                holder = convertView.tag as ViewHolder
            }

            val entry = data[position]
            holder.countText!!.typeface = customFont
            holder.countText!!.text = entry.count.toString()

            if (entry.count > 0) {
                val imageUrl = "file:///android_asset/images/stickers/" + entry.stickerName + ".png"
                Glide.with(this@StickersForm)
                    .load(imageUrl)
                    .apply(RequestOptions()
                        .placeholder(DrawableRes.stickerPlaceholder)
                        .error(DrawableRes.stickerPlaceholder)
                        .override(170, 170))
                    .into(holder.image!!)
            } else {
                val grayImageUrl = "file:///android_asset/images/stickers/" + entry.stickerName + "_w.png"
                Glide.with(this@StickersForm)
                    .load(grayImageUrl)
                    .apply(RequestOptions()
                        .placeholder(DrawableRes.stickerPlaceholder)
                        .error(DrawableRes.stickerPlaceholder)
                        .override(150, 150))
                    .into(holder.image!!)
            }

            return view
        }
    }

    /**
     * Serves the third tab. Its binding matches AssetStickerAdapter, and its names come from
     * ContentLoader.getSpriteName.
     */
    private inner class AssetStickerListAdapter(context: Context, private val layoutRes: Int,
                                                private val data: ArrayList<StickerEntry>) :
        ArrayAdapter<StickerEntry>(context, layoutRes, data) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder: ViewHolder
            val view: View

            if (convertView == null) {
                val inflater = (context as Activity).layoutInflater
                view = inflater.inflate(layoutRes, parent, false)
                holder = ViewHolder()
                holder.countText = view.findViewById(ResourceIdsPrimary.txtCount)
                holder.image = view.findViewById(ResourceIdsPrimary.imgSticker)
                holder.image!!.maxHeight = 120
                holder.image!!.maxWidth = 120
                view.tag = holder
            } else {
                view = convertView
                holder = convertView.tag as ViewHolder
            }

            val entry = data[position]
            holder.countText!!.typeface = customFont
            holder.countText!!.text = entry.count.toString()

            // Any positive count gives the plain image at 170; a count of 0 gives the "_w" image
            // at the smaller 150.
            if (entry.count > 0) {
                val imageUrl = "file:///android_asset/images/stickers/" + entry.stickerName + ".png"
                Glide.with(this@StickersForm)
                    .load(imageUrl)
                    .apply(RequestOptions()
                        .placeholder(DrawableRes.stickerPlaceholder)
                        .error(DrawableRes.stickerPlaceholder)
                        .override(170, 170))
                    .into(holder.image!!)
            } else {
                val grayImageUrl = "file:///android_asset/images/stickers/" + entry.stickerName + "_w.png"
                Glide.with(this@StickersForm)
                    .load(grayImageUrl)
                    .apply(RequestOptions()
                        .placeholder(DrawableRes.stickerPlaceholder)
                        .error(DrawableRes.stickerPlaceholder)
                        .override(150, 150))
                    .into(holder.image!!)
            }

            return view
        }
    }

    /**
     * Dispatches by view id. btnHome and btnClose both end the activity. btnCloseDetail only hides
     * the detail panel and leaves its image and text in place; showSticker overwrites them on the
     * next open.
     */
    override fun onClick(v: View) {
        val viewId = v.id
        if (viewId == ResourceIdsPrimary.btnHome || viewId == ResourceIdsPrimary.btnClose) {
            finish()
        } else if (viewId == ResourceIdsPrimary.btnCloseDetail) {
            relDetail.visibility = View.INVISIBLE
        } else if (viewId == ResourceIdsPrimary.imgImage) {
            playRandomAnimation()
        } else if (viewId == ResourceIdsPrimary.btnSet1) {
            selectTab(1)
        } else if (viewId == ResourceIdsPrimary.btnSet2) {
            selectTab(2)
        } else if (viewId == ResourceIdsPrimary.btnSet3) {
            selectTab(3)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set first because every findViewById below depends on it.
        setContentView(ResourceIdsSecondary.stickersForm)
        // The database is initialised before initViews because loadStickerData reads
        // ContentLoader.getDatabase(). A null result there throws and is caught by its try block.
        ContentLoader.initDatabase(this)

        // The !! makes onCreate throw if the font cannot be loaded.
        customFont = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)!!

        (findViewById<View>(ResourceIdsPrimary.txtTitle) as? TextView)?.typeface = customFont
        (findViewById<View>(ResourceIdsPrimary.btnCloseDetail) as? TextView)?.typeface = customFont

        val btnHome = findViewById<ImageButton>(ResourceIdsPrimary.btnHome)
        btnHome.setOnClickListener(this)

        // btnClose is a RelativeLayout used as a button, so taps anywhere in that layout close the
        // screen.
        val btnClose = findViewById<RelativeLayout>(ResourceIdsPrimary.btnClose)
        btnClose.setOnClickListener(this)

        val btnClosePopup = findViewById<Button>(ResourceIdsPrimary.btnCloseDetail)
        btnClosePopup.setOnClickListener(this)

        // This is the same view assigned to imgImage below. It is registered here so taps on the
        // detail image reach onClick.
        val detailImage = findViewById<ImageView>(ResourceIdsPrimary.imgImage)
        detailImage.setOnClickListener(this)

        btnSet1 = findViewById(ResourceIdsPrimary.btnSet1)
        btnSet2 = findViewById(ResourceIdsPrimary.btnSet2)
        btnSet3 = findViewById(ResourceIdsPrimary.btnSet3)
        viewFlipper = findViewById(ResourceIdsPrimary.viewFlipper)

        btnSet1.setOnClickListener(this)
        btnSet2.setOnClickListener(this)
        btnSet3.setOnClickListener(this)

        relDetail = findViewById(ResourceIdsPrimary.relDetail)
        imgImage = findViewById(ResourceIdsPrimary.imgImage)
        textInfo = findViewById(ResourceIdsPrimary.textInfo)
        // The info text uses the regular weight, unlike the bold customFont used elsewhere.
        textInfo.typeface = TypefaceCache.loadTypeface("fonts/Dosis-Regular.ttf", this)!!

        // The detail panel starts hidden and is shown only by showSticker, for an owned sticker.
        relDetail.visibility = View.INVISIBLE
        // initViews runs before selectTab(1), and both run after the tab buttons and viewFlipper
        // are assigned, since selectTab recolours the buttons.
        initViews()
        selectTab(1)
    }

    private fun initViews() {
        gridTab1 = findViewById<View>(ResourceIdsPrimary.gridSet1) as? GridView
        gridTab2 = findViewById<View>(ResourceIdsPrimary.gridSet2) as? GridView
        gridTab3 = findViewById<View>(ResourceIdsPrimary.gridSet3) as? GridView

        loadStickerData()

        // Only the first grid gets an item click listener, so only tab-1 stickers open the detail
        // panel. The item is read from adapterTab1 by position, which matches data1's order.
        gridTab1!!.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val item = adapterTab1!!.getItem(position)
            showSticker(item!!)
        }
    }

    private fun loadStickerData() {
        try {
            // Tab 1 always has exactly 36 cells with ids 1 to 36. Saved entries with other ids are
            // ignored, and ids with no saved entry keep count 0 and show the "_w" image.
            val stickers = ContentLoader.getDatabase()!!.stickers

            // Only the first saved entry matching each sticker is used.
            data1 = ArrayList()
            for (i in 1..36) {
                val item = StickerItem(i, 0)
                for (sticker in stickers) {
                    if (sticker.id == i) {
                        item.count = sticker.count
                        break
                    }
                }
                data1.add(item)
            }
            adapterTab1 = ResourceStickerAdapter(this, ResourceIdsSecondary.stickerItem, data1)
            gridTab1!!.adapter = adapterTab1

            // Tab 2 has 45 cells named by ContentLoader.getPictureName(1..45), matched to saved
            // entries by equal name. Names with no match keep count 0.
            val namedStickers = ContentLoader.getDatabase()!!.namedStickers

            data2 = ArrayList()
            for (i in 1..45) {
                val stickerName = ContentLoader.getPictureName(i)
                val entry = StickerEntry(stickerName, 0)
                for (sticker in namedStickers) {
                    if (sticker.stickerName == entry.stickerName) {
                        entry.count = sticker.count
                        break
                    }
                }
                data2.add(entry)
            }
            adapterTab2 = AssetStickerAdapter(this, ResourceIdsSecondary.stickerItem, data2)
            gridTab2!!.adapter = adapterTab2

            // Tab 3 has 18 cells named by ContentLoader.getSpriteName(1..18), matched to saved
            // entries by name in the same way.
            val s3Stickers = ContentLoader.getDatabase()!!.s3Stickers

            data3 = ArrayList()
            for (i in 1..18) {
                val spriteName = ContentLoader.getSpriteName(i)
                val entry = StickerEntry(spriteName, 0)
                for (sticker in s3Stickers) {
                    if (sticker.stickerName == entry.stickerName) {
                        entry.count = sticker.count
                        break
                    }
                }
                data3.add(entry)
            }
            adapterTab3 = AssetStickerListAdapter(this, ResourceIdsSecondary.stickerItem, data3)
            gridTab3!!.adapter = adapterTab3
        } catch (e: Exception) {
        }
    }

    /**
     * For example, selectTab(2) shows flipper child 1 and gives btnSet2 the active colour and the
     * other two the inactive one. The child index is set before the range check, so only the
     * colouring is guarded; the shown callers pass only 1, 2 or 3.
     */
    private fun selectTab(tab: Int) {
        viewFlipper.displayedChild = tab - 1

        if (tab in 1..3) {
            val activeColor = Color.parseColor("#3A78FF")
            val inactiveColor = Color.parseColor("#ADC6E3")

            btnSet1.setTextColor(if (tab == 1) activeColor else inactiveColor)
            btnSet2.setTextColor(if (tab == 2) activeColor else inactiveColor)
            btnSet3.setTextColor(if (tab == 3) activeColor else inactiveColor)
        }
    }

    private fun showSticker(item: StickerItem) {
        // A count of 0 does nothing, so unowned stickers never open the panel.
        if (item.count > 0) {
            relDetail.visibility = View.VISIBLE
            // The detail image uses the same resource name as the grid cell but a larger 220x220
            // override.
            val imageUrl = ContentLoader.getStickerResource(this,
                "sticker_" + ContentLoader.padNumber3Digits(item.id))
            Glide.with(this)
                .load(imageUrl)
                .apply(RequestOptions()
                    .placeholder(DrawableRes.stickerPlaceholder)
                    .error(DrawableRes.stickerPlaceholder)
                    .override(220, 220))
                .into(imgImage)

            // The entry bounce runs once for 600 ms each time the panel opens; repeat(0) adds no
            // extra repetitions.
            YoYo.with(Techniques.BounceInDown)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0L)
                .duration(600L)
                .repeat(0)
                .playOn(imgImage)

            // The info text for id N comes from the asset "data/stickers/sticker_" plus
            // ContentLoader.padNumber3Digits(N) plus ".txt", read through
            // ContentLoader.readAssetText.
            val infoFileName = "data/stickers/sticker_" + ContentLoader.padNumber3Digits(item.id) + ".txt"
            textInfo.setText(ContentLoader.readAssetText(this, infoFileName))
        }
    }

    private fun playRandomAnimation() {
        // The when maps the values 0 to 4 to five effects, and any other value falls back to
        // Bounce. How often each effect appears therefore depends on the range randomInt actually
        // returns.
        val option = ContentLoader.randomInt(0, 4)
        val technique = when (option) {
            0 -> Techniques.Shake
            1 -> Techniques.Tada
            2 -> Techniques.Pulse
            3 -> Techniques.Bounce
            4 -> Techniques.Flash
            else -> Techniques.Bounce
        }

        // Each tap on the detail image plays one 800 ms run of the chosen effect.
        YoYo.with(technique)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L)
            .duration(800L)
            .repeat(0)
            .playOn(imgImage)
    }

    /**
     * These lifecycle overrides only call the superclass and add no behaviour of their own.
     */
    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }
}
