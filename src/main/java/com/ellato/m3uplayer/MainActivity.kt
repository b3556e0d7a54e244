/*
 * Runs the catalog home screen: a login panel builds a playlist URL, hands it to CatalogViewModel
 * for import, and renders each emitted CatalogUiState into a hero banner plus sections drawn by
 * HomeSectionAdapter. The activity keeps its own copy of the channel list in catalog, plus the
 * featured item and tab flags; the tab, search, favorites and category handlers all read from that
 * copy. A sessionUnlocked flag, also saved in the "titan_settings" preferences, decides whether
 * render shows the content shell or only the login panel. Many views are reached by resource name
 * instead of the binding, and opening an item passes parental, policy and history steps before an
 * activity is started.
 */
package com.ellato.m3uplayer

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.ellato.m3uplayer.data.CatalogDatabase
import com.ellato.m3uplayer.data.Channel
import com.ellato.m3uplayer.data.ContentType
import com.ellato.m3uplayer.data.PlaylistRepository
import com.ellato.m3uplayer.databinding.ActivityMainBinding
import java.net.URLEncoder
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_DEBUG_PLAYLIST_BASE64 = "debug_playlist_base64"
    }

    private lateinit var binding: ActivityMainBinding
    private lateinit var viewModel: CatalogViewModel
    /**
     * Tapping a section item goes straight to openChannel, so adapter clicks pass the same
     * parental and server checks as the hero button.
     */
    private val homeAdapter = HomeSectionAdapter(::openChannel)
    /**
     * Local copy of the latest channel list; render compares it by reference to detect a new
     * emission, and filterHomeByType swaps it briefly.
     */
    private var catalog: List<Channel> = emptyList()
    private var featured: Channel? = null
    private var passwordVisible = false
    /**
     * 0 selects the M3U URL panel; any other value selects the panel holding the three "xtream"
     * fields.
     */
    private var entryMode = 0
    private var activeType: ContentType? = null
    private var categoryOpen = false
    private var listPanelWasOpened = false
    private var sessionUnlocked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RemotePolicy.initialize(this)
        ParentalCatalogManager.reconcile(this)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Restores whether a catalog was already unlocked in an earlier run, which decides if
        // render shows content or the login panel.
        sessionUnlocked = getSharedPreferences("titan_settings",MODE_PRIVATE).getBoolean("session_active",false)
        setEntryMode(1)
        viewModel = ViewModelProvider(this, CatalogViewModel.Factory(PlaylistRepository(CatalogDatabase(applicationContext)))).get(CatalogViewModel::class.java)
        binding.homeSections.layoutManager = LinearLayoutManager(this)
        binding.homeSections.adapter = homeAdapter
        binding.loadButton.setOnClickListener {
            val url = getEntryUrl()
            // A blocked URL leaves the session locked and nothing is imported; an empty URL from
            // incomplete fields goes through the same check.
            if (!RemotePolicy.isUrlAllowed(this, url)) { Toast.makeText(this,"Este servidor no está autorizado para Demo Stream Plus.",Toast.LENGTH_SHORT).show(); return@setOnClickListener }
            sessionUnlocked = true
            val active = getSharedPreferences("active_playlist",MODE_PRIVATE)
            // When the same URL is submitted again and a catalog is already held, the shell is
            // shown from memory and no new import is started.
            if (url == active.getString("url","") && catalog.isNotEmpty()) {
                setNamedVisibility("loginPanel", View.GONE)
                setNamedVisibility("headerBar", View.VISIBLE)
                setNamedVisibility("filterBar", View.VISIBLE)
                setNamedVisibility("contentScroll", View.VISIBLE)
                showAll(null)
                return@setOnClickListener
            }
            active.edit().putString("url",url).apply()
            viewModel.importPlaylist(url)
        }
        // Locking the session before cancelling makes the next non-loading state go back to the
        // login shell in render.
        binding.cancelButton.setOnClickListener { sessionUnlocked = false; viewModel.cancelImport() }
        binding.manageButton.setOnClickListener {
            // The flag records that the user opened the panel by hand, so render will not hide it
            // again when channels arrive.
            listPanelWasOpened = binding.loginPanel.visibility != View.VISIBLE
            binding.loginPanel.visibility = if (listPanelWasOpened) View.VISIBLE else View.GONE
        }
        binding.heroButton.setOnClickListener { featured?.let(::openChannel) }
        binding.searchInput.addTextChangedListener(object: android.text.TextWatcher { override fun beforeTextChanged(s: CharSequence?,start:Int,count:Int,after:Int){} ; override fun onTextChanged(s: CharSequence?,start:Int,before:Int,count:Int){} ; override fun afterTextChanged(s: android.text.Editable?) {} })
        binding.searchInput.setOnEditorActionListener(SearchSubmitListener(this))
        // State is collected only while the activity is at least STARTED, and collection stops
        // when it drops below that state.
        lifecycleScope.launch { repeatOnLifecycle(Lifecycle.State.STARTED) { viewModel.state.collect(::render) } }
    }

    private fun render(state: CatalogUiState) {
        binding.loadButton.isEnabled = !state.loading
        binding.urlInput.isEnabled = !state.loading
        // While locked, the list is kept but the rest of the screen is not updated, so a later
        // load of the same URL can reuse it without importing.
        if (!sessionUnlocked && !state.loading) { catalog = state.channels; updateEntryShell(state); return }
        binding.progressPanel.isVisible = state.loading
        binding.progressText.text = state.progressText
        binding.errorText.text = state.error ?: state.warning
        binding.errorText.isVisible = state.error != null || state.warning != null
        binding.emptyText.isVisible = state.channels.isEmpty() && !state.loading
        binding.homeSections.isVisible = state.channels.isNotEmpty()
        binding.searchInput.isVisible = state.channels.isNotEmpty()
        binding.heroPanel.isVisible = state.channels.isNotEmpty()
        // With content loaded, the login panel stays closed unless it was opened through the
        // manage button.
        if (state.channels.isNotEmpty() && !listPanelWasOpened) binding.loginPanel.visibility = View.GONE
        // Runs only when the view model emits a new list instance. The movie/series/first-item
        // pick is replaced by updateDailyFeatured whenever the list is non-empty, so it only
        // decides the result for an empty list, where featured becomes null. Sections are rebuilt
        // with the current search text.
        if (catalog !== state.channels) { catalog = state.channels; trackNewContent(catalog); featured = catalog.firstOrNull { it.type == ContentType.MOVIE && !it.logoUrl.isNullOrBlank() } ?: catalog.firstOrNull { it.type == ContentType.SERIES && !it.logoUrl.isNullOrBlank() } ?: catalog.firstOrNull(); updateDailyFeatured(catalog); renderFeatured(); showSections(binding.searchInput.text?.toString().orEmpty()); TabSelection.ensureHome(this) }
        updateEntryShell(state)
    }

    private fun renderFeatured() {
        val item = featured ?: return
        binding.heroTitle.text = item.name
        // The subtitle combines a label for the content type with the item's group, and the next
        // line can override it.
        binding.heroSubtitle.text = when(item.type){ContentType.LIVE->"TV en vivo  •  ${item.group}"; ContentType.MOVIE->"Película  •  ${item.group}"; ContentType.SERIES->"Serie  •  ${item.group}"}
        if (ProfileFlow.isGoogleReviewAccount(this)) binding.heroSubtitle.text = "Contenido de demostración"
        binding.heroButton.text = if(item.type==ContentType.SERIES)"Ver episodios" else "Reproducir"
        // Loads the artwork at 1280x720 with a center crop, and falls back to a drawable if the
        // load fails.
        Glide.with(binding.heroImage).load(item.logoUrl).override(1280,720).centerCrop().error(R.drawable.bg_filter_tab).into(binding.heroImage)
    }

    /**
     * Each guard can stop the open: the footer handler, then the parental block, then the server
     * check. The history entry is written and an activity started only when all three pass.
     */
    fun openChannel(item: Channel) {
        if (FullSectionFooter.handle(this, item)) return
        if (ParentalControl.blockIfNeeded(this, item.name, item.group)) return
        if (!RemotePolicy.isUrlAllowed(this, item.streamUrl)) { Toast.makeText(this,"Este contenido pertenece a un servidor no autorizado.",Toast.LENGTH_SHORT).show(); return }
        getSharedPreferences(ProfileFlow.historyName(this),MODE_PRIVATE).edit().putString("last_url", item.streamUrl).apply()
        when(item.type){
            ContentType.MOVIE -> startActivity(Intent(this, MovieActivity::class.java).putExtra("name",item.name).putExtra("poster",item.logoUrl).putExtra("stream_url",item.streamUrl))
            // For series the stream URL is passed as info_url, so SeriesActivity receives the
            // episode source rather than a playable stream.
            ContentType.SERIES -> startActivity(Intent(this, SeriesActivity::class.java).putExtra("name",item.name).putExtra("info_url",item.streamUrl))
            ContentType.LIVE -> startActivity(Intent(this, PlayerActivity::class.java).putExtra("name",item.name).putExtra("stream_url",item.streamUrl).putExtra("group",item.group))
        }
    }

    fun getEntryUrl(): String { if(entryMode==0) return binding.urlInput.text.toString().trim(); val server=(findNamedView("xtreamServer") as EditText).text.toString().trim(); val user=(findNamedView("xtreamUser") as EditText).text.toString().trim(); val pass=(findNamedView("xtreamPassword") as EditText).text.toString().trim(); if(server.isEmpty()||user.isEmpty()||pass.isEmpty()) return ""; var base=server; if(!base.startsWith("http://")&&!base.startsWith("https://")) base="http://$base"; if(base.endsWith("/")) base=base.dropLast(1); return "$base/get.php?username=${URLEncoder.encode(user,"UTF-8")}&password=${URLEncoder.encode(pass,"UTF-8")}&type=m3u_plus&output=ts" }
    /**
     * Shows exactly one of the two entry panels and records the mode that getEntryUrl reads.
     */
    private fun setEntryMode(mode:Int){entryMode=mode;val m3u=findNamedView("m3uPanel");val x=findNamedView("xtreamPanel");if(mode==0){m3u.visibility=View.VISIBLE;x.visibility=View.GONE} else {m3u.visibility=View.GONE;x.visibility=View.VISIBLE}}
    fun selectM3u(view: View){setEntryMode(0)}
    fun selectXtream(view: View){setEntryMode(1)}
    /**
     * Resetting the selection keeps the cursor at the end after the input type changes.
     */
    fun togglePassword(view: View){val input=findNamedView("xtreamPassword") as EditText? ?: return; val shown=!passwordVisible; passwordVisible=shown; input.inputType=if(shown)InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD; if(view is ImageButton) view.setImageResource(if(shown)R.drawable.design_ic_visibility else R.drawable.design_ic_visibility_off); input.setSelection(input.length())}
    /**
     * Lets a layout click reach the manage toggle, but only after onCreate has set the binding.
     */
    fun managePlaylist(view: View){if(::binding.isInitialized) binding.manageButton.performClick()}
    /**
     * Resolves a view from an id name at runtime, which lets the activity reach views that the
     * binding is not used for.
     */
    private fun findNamedView(name:String) = findViewById<View>(resources.getIdentifier(name,"id",packageName))

    /**
     * Resets home: clears the type filter and the category state, picks a new featured item from
     * the full catalog, rebuilds unfiltered sections, clears the search text and scrolls to the
     * top.
     */
    fun showAll(view: View?) {
        NavigationCleanup.beforeContent(this)
        setNamedVisibility("homeCategoryShortcuts", View.VISIBLE)
        TabSelection.select(this, "tabHome")
        val sourceList = catalog
        activeType = null
        categoryOpen = false
        featured = CatalogPresentationHelper.pickFeatured(sourceList,"Inicio")
        renderFeatured()
        homeAdapter.submitList(emptyList())
        showSections("")
        if(::binding.isInitialized){ binding.searchInput.setText(""); binding.searchInput.clearFocus() }
        updateHeaderTitle("Inicio")
        updateCategoriesButton("Categorías  ▾")
        updateBrowseButton("")
        setNamedVisibility("heroPanel", View.VISIBLE)
        setNamedVisibility("contentScroll", View.VISIBLE)
        setNamedVisibility("emptyText", View.GONE)
        setNamedVisibility("searchLoadingPanel", View.GONE)
        findViewById<NestedScrollView>(resources.getIdentifier("contentScroll","id",packageName)).scrollTo(0,0)
    }

    /**
     * Parental filtering always runs before sections are built; for the review account everything
     * goes into one section and the query is ignored.
     */
    private fun showSections(rawQuery: String) {
        val available = ParentalControl.filterRestricted(this, catalog)
        val sections = if(ProfileFlow.isGoogleReviewAccount(this)){
            listOf(HomeSection("Contenido disponible", available))
        } else {
            CatalogPresentationHelper.buildSections(available,rawQuery)
        }
        homeAdapter.submitList(sections)
    }

    fun openFeatured(view: View){featured?.let(::openChannel)}
    /**
     * Each tab handler clears navigation state, hides the home shortcuts, filters by one type and
     * then marks its tab.
     */
    fun showLive(view: View?){NavigationCleanup.beforeContent(this); setNamedVisibility("homeCategoryShortcuts", View.GONE); filterHomeByType(ContentType.LIVE,"TV"); TabSelection.select(this, "tabLive")}
    fun showMovies(view: View?){NavigationCleanup.beforeContent(this); setNamedVisibility("homeCategoryShortcuts", View.GONE); filterHomeByType(ContentType.MOVIE,"Películas"); TabSelection.select(this, "tabMovies")}
    fun showSeries(view: View?){NavigationCleanup.beforeContent(this); setNamedVisibility("homeCategoryShortcuts", View.GONE); filterHomeByType(ContentType.SERIES,"Series"); TabSelection.select(this, "tabSeries")}

    /**
     * Favorites are built from the full catalog; the hero is hidden and the empty message is shown
     * when no section comes back.
     */
    fun showFavorites(view: View){
        setNamedVisibility("homeCategoryShortcuts", View.GONE)
        TabSelection.select(this, "tabFavorites")
        activeType = null
        categoryOpen = false
        featured = null
        setNamedVisibility("heroPanel", View.GONE)
        val sections = FavoriteManager.buildSections(this, catalog)
        homeAdapter.submitList(sections)
        if(sections.isEmpty()) findNamedView("emptyText").apply { (this as TextView).text="Todavía no has agregado favoritos."; visibility=View.VISIBLE } else setNamedVisibility("emptyText", View.GONE)
        updateHeaderTitle("Favoritos")
        updateCategoriesButton("Categorías  ▾")
        updateBrowseButton("")
        findViewById<NestedScrollView>(resources.getIdentifier("contentScroll","id",packageName)).scrollTo(0,0)
    }

    fun showCategories(view: View){
        DatabaseCatalogBrowser.openCategories(this)
    }

    fun showCategoryShortcut(view: View){ CategoryShortcutManager.open(this, view) }

    /**
     * Lists are capped at 6000 items of the type. If the type has no items it returns after hiding
     * the empty text, leaving the previous sections, hero and title on screen.
     */
    private fun filterHomeByType(type: ContentType, title: String){
        setNamedVisibility("emptyText", View.GONE)
        val filtered = catalog.filter{it.type==type}.take(6000).toMutableList()
        if(filtered.isEmpty()) return
        activeType = type
        categoryOpen = false
        featured = CatalogPresentationHelper.pickFeatured(filtered,title)
        renderFeatured()
        // Show sections for the filtered list only, then restore the full catalog
        val allCatalog = catalog
        catalog = filtered
        showSections("")
        catalog = allCatalog
        findViewById<NestedScrollView>(resources.getIdentifier("contentScroll","id",packageName)).scrollTo(0,0)
        updateHeaderTitle(title)
        if(type==ContentType.LIVE){
            updateBrowseButton("Ver todos los canales  ›")
        } else if(type==ContentType.MOVIE){
            updateBrowseButton("Ver todas las películas  ›")
        } else {
            updateBrowseButton("Ver todas las series  ›")
        }
    }

    private fun updateBrowseButton(text:String){
        // The safe call makes this a no-op when the layout has no view with this name; empty text
        // hides the button.
        findViewById<TextView?>(resources.getIdentifier("browseAllButton","id",packageName))?.apply{
            if(text.isEmpty()) visibility=View.GONE else { this.text=text; visibility=View.VISIBLE }
        }
    }

    private fun updateHeaderTitle(text:String){ findViewById<TextView?>(resources.getIdentifier("headerTitle","id",packageName))?.text=text }
    private fun updateCategoriesButton(text:String){ findViewById<TextView?>(resources.getIdentifier("categoriesButton","id",packageName))?.text=text }
    /**
     * The policy is re-initialised on every resume, so a policy change is applied when the user
     * returns to this screen.
     */
    override fun onResume(){super.onResume();RemotePolicy.initialize(this);PlaybackExperience.initialize(this);PlaybackExperience.refreshHomeIfNeeded(this);ProfileFlow.updateActiveProfile(this);ProfileFlow.onCatalogReady(this)}

    override fun onBackPressed(){if(!MainNavigation.handleBack(this)) super.onBackPressed()}

    /**
     * MainNavigation sees each key event first; returning true consumes the event so the default
     * dispatch does not run.
     */
    override fun dispatchKeyEvent(event: android.view.KeyEvent): Boolean {
        if(MainNavigation.handleKey(this,event)) return true
        return super.dispatchKeyEvent(event)
    }

    override fun onStop(){ super.onStop() }

    /**
     * The safe call skips names that resolve to no view.
     */
    private fun setNamedVisibility(name: String, visibility: Int){ findNamedView(name)?.visibility = visibility }

    fun focusSearch(view: View){
        if(!::binding.isInitialized) return
        // The cursor is shown only if the field actually took focus.
        binding.searchInput.isCursorVisible = binding.searchInput.requestFocus()
    }

    fun performSearch(view: View?){
        NavigationCleanup.beforeContent(this)
        findNamedView("searchLoadingPanel")?.apply{
            visibility = View.VISIBLE
            bringToFront()
            findNamedView("contentScroll")?.visibility = View.GONE
        }
        // The loading panel is made visible and the content scroll hidden before SearchLoadingTask
        // is queued on the main thread to run 150 ms later.
        Handler(Looper.getMainLooper()).postDelayed(SearchLoadingTask(this), 150)
    }

    fun performSearchNow(view: View?){
        NavigationCleanup.beforeContent(this)
        DatabaseCatalogBrowser.search(this)
    }

    fun openSettings(view: View){ startActivity(Intent(this, SettingsActivity::class.java)) }

    /**
     * The stored playlist is invalid when it is empty while a catalog is held, or when its URL is
     * no longer allowed by RemotePolicy.
     */
    fun enforceRemotePolicy(){
        if(!::binding.isInitialized) return
        val prefs=getSharedPreferences("active_playlist",MODE_PRIVATE)
        val saved=prefs.getString("url","")
        val invalid = if(saved.isNullOrEmpty()) catalog.isNotEmpty() else !RemotePolicy.isUrlAllowed(this,saved)
        if(!invalid) return
        // The saved playlist, the session, watch history and catalog tables are all wiped before restarting.
        // Otherwise the cached catalog would reload on the next launch.
        prefs.edit().clear().apply()
        getSharedPreferences("titan_settings",MODE_PRIVATE).edit().putBoolean("session_active",false).apply(); sessionUnlocked=false
        getSharedPreferences("watch_history",MODE_PRIVATE).edit().clear().apply()
        // Deletes every row of the channels and metadata tables, then closes the helper opened
        // just for this.
        val database=CatalogDatabase(this); val db=database.writableDatabase; db.delete("channels",null,null); db.delete("metadata",null,null); database.close()
        catalog=emptyList(); featured=null; homeAdapter.submitList(emptyList())
        binding.loginPanel.visibility=View.VISIBLE; binding.urlInput.setText(""); binding.heroPanel.visibility=View.GONE
        Toast.makeText(this,"Este servicio ya no está disponible. Ingresa una lista autorizada.",Toast.LENGTH_LONG).show()
        // CLEAR_TASK with NEW_TASK discards the whole back stack, so the restarted activity begins
        // from the login shell.
        val intent=Intent(this, MainActivity::class.java);intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK);startActivity(intent);finish()
    }

    /**
     * Each item is keyed by the hex of its stream URL hash. On the first run keys are only
     * recorded; later runs stamp unseen keys with the current time. Only the first 5000 items are
     * scanned, and URLs with equal hashes share one key.
     */
    private fun trackNewContent(source: List<Channel>) {
        val prefs=getSharedPreferences("new_content",MODE_PRIVATE); val initialized=prefs.getBoolean("initialized",false); val known=prefs.getStringSet("known",emptySet())!!.toMutableSet(); val editor=prefs.edit(); val now=System.currentTimeMillis()
        source.take(5000).forEach{ val key=Integer.toHexString(it.streamUrl.hashCode()); if(initialized && key !in known) editor.putLong("new_$key",now); known.add(key) }
        editor.putStringSet("known",known).putBoolean("initialized",true).apply()
    }

    private fun updateDailyFeatured(source:List<Channel>){
        if(source.isEmpty()) return
        val pool=mutableListOf<Channel>(); val recent=mutableListOf<Channel>(); val memory=getSharedPreferences("new_content",MODE_PRIVATE)
        source.take(1000).forEach{
            val combined="${it.name} ${it.group}"
            val seenAt=memory.getLong("new_${Integer.toHexString(it.streamUrl.hashCode())}",0L)
            // An item counts as recent if its first-seen stamp is under 30 days old: 30 ×
            // 86,400,000 ms, computed as a Long.
            if(seenAt>0L && System.currentTimeMillis()-seenAt<30L*86_400_000L) recent.add(it)
            if(combined.contains("2026",true)||combined.contains("2025",true)||combined.contains("estreno",true)||combined.contains("nuevo",true)) pool.add(it)
        }
        // Priority order: recently seen items, then items whose name or group matches the year or
        // keyword tests, then the whole source list. Only the first 1000 items can enter the first
        // two pools.
        val candidates = if(recent.isNotEmpty()) recent else pool.ifEmpty{source.toMutableList()}
        // The pick changes once per UTC day. For example, day 20000 with 3 candidates selects
        // index 20000 % 3 = 2.
        val day=(System.currentTimeMillis()/86_400_000L).toInt()
        featured = candidates[day % candidates.size]
        renderFeatured()
    }

    /**
     * Maps the tapped dialog row index to its group name, opens that category and then dismisses
     * the dialog.
     */
    class CategoryDialogListener(
        private val activity: MainActivity,
        private val groups: Array<String>
    ) : android.content.DialogInterface.OnClickListener {
        override fun onClick(di: android.content.DialogInterface?, which: Int) {
            activity.selectCategory(groups[which]); di?.dismiss()
        }
    }

    fun openFullSection(section: HomeSection){
        DatabaseCatalogBrowser.openFullSection(this, section, catalog)
    }

    fun selectCategory(group: String){
        DatabaseCatalogBrowser.openCategory(this, group)
    }

    /**
     * Chooses the shell: while loading, the login panel is hidden; with content, the full shell is
     * shown and the method returns early; when idle without content, the progress panel is shown;
     * when locked, the login panel is shown. Every branch except the content one ends by hiding
     * the header, filters, content, bottom nav and empty text.
     */
    private fun updateEntryShell(state: CatalogUiState) {
        val hasContent = state.channels.isNotEmpty()
        val importable = !state.loading
        when {
            sessionUnlocked && state.loading -> setNamedVisibility("loginPanel", View.GONE)
            sessionUnlocked && hasContent -> {
                // The session flag is saved only once content is actually present, so a failed or
                // cancelled import is not restored as unlocked on the next launch.
                getSharedPreferences("titan_settings", MODE_PRIVATE).edit().putBoolean("session_active", true).apply()
                ProfileFlow.onCatalogReady(this)
                ContentAwareNavigation.apply(this, catalog)
                setNamedVisibility("progressPanel", View.GONE)
                setNamedVisibility("headerBar", View.VISIBLE)
                setNamedVisibility("filterBar", View.VISIBLE)
                setNamedVisibility("contentScroll", View.VISIBLE)
                setNamedVisibility("bottomNav", View.VISIBLE)
                return
            }
            sessionUnlocked && importable -> {
                setNamedVisibility("loginPanel", View.GONE)
                setNamedVisibility("progressPanel", View.VISIBLE)
            }
            else -> {
                setNamedVisibility("loginPanel", View.VISIBLE)
                setNamedVisibility("progressPanel", View.GONE)
            }
        }
        setNamedVisibility("headerBar", View.GONE)
        setNamedVisibility("filterBar", View.GONE)
        setNamedVisibility("contentScroll", View.GONE)
        setNamedVisibility("bottomNav", View.GONE)
        setNamedVisibility("emptyText", View.GONE)
    }
}
