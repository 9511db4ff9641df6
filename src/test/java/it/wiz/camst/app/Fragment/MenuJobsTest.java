/*
 * Checks the menu screens from the app's start on the seed data: the day's menu with its category
 * pages and prices, another store and day chosen through the picker, the special menu, a dish's
 * detail and the allergen marks set in the profile. Screen rows are read as their texts joined by
 * " | ". The helpers take a row's title from that form and tap a row by its title. The last test
 * drives Engine's static ordering and filtering directly on Costanti.structListPlates, with no
 * screen involved.
 */
package it.wiz.camst.app.Fragment;

import static it.wiz.camst.MainScreen.find;
import static it.wiz.camst.MainScreen.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import it.wiz.camst.MainScreen;
import it.wiz.camst.R;
import it.wiz.camst.app.Adapter.Recycle_Menu_Adapter;
import it.wiz.camst.app.Beans.CodiciPiatti;
import it.wiz.camst.app.Beans.ItemPiattoMenu;
import it.wiz.camst.app.Engine.MethodsDate;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;

/** Menu of the day, special menu, dish detail and allergen profile, from the app's start on the seed data. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {
    @After
    public void close() {
        // Ends the MainScreen the test built, so the next test starts from a fresh app.
        MainScreen.closeLast();
    }

    /**
     * These are the seed dishes on the first two category pages, and every row of a page must
     * carry one of these titles.
     */
    static final List<String> PRIMI = Arrays.asList("Lasagne alla bolognese", "Risotto alle verdure", "Spaghetti al pomodoro");
    static final List<String> SECONDI = Arrays.asList("Filetto di merluzzo al forno", "Cotoletta alla bolognese", "Frittata di zucchine");

    static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /**
     * Returns the dish rows of the fragment's R.id.rl_menu list, each as its texts joined by " |
     * ".
     */
    static List<String> plates(Fragment f) {
        return rows(f.getView().findViewById(R.id.rl_menu));
    }

    static String title(String row) {
        // The title is the text before the first " | ": "Risotto alle verdure | 5.80 € | 410 |
        // kcal" gives "Risotto alle verdure". A row with no separator is all title.
        return row.split(" \\| ")[0];
    }

    /** Taps the list row of the dish with that title. */
    static void tapPlate(MainScreen s, Fragment f, String title) {
        RecyclerView list = f.getView().findViewById(R.id.rl_menu);
        // The loop has no bound, so the title must be on a laid-out row, or get runs past the end
        // and throws.
        int at = 0;
        while (!title(rows(list).get(at)).equals(title)) at++;
        // The tap goes to the row's R.id.ln_item view.
        s.tapRow(list, at, R.id.ln_item);
    }

    @Test
    public void menuOfTheDayOpensAtStartWithItsCategories() {
        MainScreen s = new MainScreen();
        Camst_Fragment_Menu menu = s.await(Camst_Fragment_Menu.class);
        // The "data" argument is parsed with Integer.parseInt and passed to getStringDataOdierna,
        // the same call that takes the offset 2 in the picker test, so the menu at start shows the
        // main activity's day.
        String day = s.main.getData();
        assertEquals(day, menu.getArguments().getString("data"));
        assertEquals("Tavolamica Bologna Centro - " + MethodsDate.ConvertiGiornoSelezionato(MethodsDate.getStringDataOdierna(Integer.parseInt(day))), text(menu, R.id.txt_data));
        ViewPager pager = menu.getView().findViewById(R.id.hr_linear);
        // The pager holds four category pages. Page 0 shows the primi and page 1, after
        // setCurrentItem, the secondi.
        assertEquals(4, pager.getAdapter().getCount());
        // the user's own store: prices from 1 euro shown
        for (String row : plates(menu)) assertTrue(row, PRIMI.contains(title(row)));
        assertTrue(plates(menu).contains("Risotto alle verdure | 5.80 € | 410 | kcal"));
        pager.setCurrentItem(1, false);
        // Lets the page change finish before the rows are read again.
        s.app.run(300);
        for (String row : plates(menu)) assertTrue(row, SECONDI.contains(title(row)));
        assertTrue(plates(menu).contains("Filetto di merluzzo al forno | 8.90 € | 290 | kcal"));
        // a price under 1 euro is not shown
        ArrayList<ItemPiattoMenu> cheap = new ArrayList<>();
        // A price of 0.5 is under 1 euro, so this row reads "Pane | 80 | kcal" with no price.
        cheap.add(new ItemPiattoMenu(new JSONObject(java.util.Map.of("id", "9", "title", "Pane", "price", 0.5, "calories", "80", "allergens2", new org.json.JSONArray()))));
        // a dish with no allergen list and nothing to show beside its name
        cheap.add(new ItemPiattoMenu(new JSONObject(java.util.Map.of("id", "10", "title", "Acqua", "price", 0.5, "calories", "0"))));
        RecyclerView list = menu.getView().findViewById(R.id.rl_menu);
        // Setting a new adapter with the two items redraws the list from them alone.
        list.setAdapter(new Recycle_Menu_Adapter(cheap, s.main, s.main.getSupportFragmentManager(), "#E8621A", menu.getView()));
        assertEquals(Arrays.asList("Pane | 80 | kcal", "Acqua"), plates(menu));
        // its row's bar is folded, and opens again for the next dish bound to that row
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(1));
        list.getAdapter().bindViewHolder(row, 1);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.ln_inner).getVisibility());
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.ln_inner).getVisibility());
    }

    @Test
    public void menuOfAnotherStoreAndDayFromThePicker() {
        MainScreen s = new MainScreen();
        // R.id.imageView6 in the main activity opens the store-and-day picker.
        s.main.findViewById(R.id.imageView6).performClick();
        Camst_Fragment_SelezionaMenu pick = s.await(Camst_Fragment_SelezionaMenu.class);
        pick.getView().findViewById(R.id.edt_locale).performClick();
        s.app.run(300);
        // The store list opens in a dialog, and the tap picks the row showing that text.
        s.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Tavolamica Bologna Fiera");
        assertEquals("Tavolamica Bologna Fiera", text(pick, R.id.edt_locale));
        pick.getView().findViewById(R.id.edt_data).performClick();
        s.app.run(300);
        Calendar in2days = Calendar.getInstance();
        in2days.add(Calendar.DATE, 2);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date picker is set to two days from today and confirmed with its positive button, as
        // a user would.
        picker.updateDate(in2days.get(Calendar.YEAR), in2days.get(Calendar.MONTH), in2days.get(Calendar.DATE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        s.app.run(300);
        pick.getView().findViewById(R.id.salva).performClick();
        // Waits, up to 30000, until the picker has gone and a menu is in front.
        s.app.runUntil(h -> s.front() != pick && s.front() instanceof Camst_Fragment_Menu, 30000);
        Fragment menu = s.await(Camst_Fragment_Menu.class);
        // The title pairs the chosen store with the day at offset 2.
        assertEquals("Tavolamica Bologna Fiera - " + MethodsDate.ConvertiGiornoSelezionato(MethodsDate.getStringDataOdierna(2)), text(menu, R.id.txt_data));
        // not the user's store: no prices
        assertEquals(Arrays.asList("Lasagne alla bolognese | 520 | kcal", "Lasagne alla bolognese | 520 | kcal"), plates(menu));
    }

    @Test
    public void specialMenuHoldsTheDishesOnSale() {
        MainScreen s = new MainScreen();
        s.drawer("Menu speciale");
        // Waits until the special menu is in front before it is taken.
        s.app.runUntil(h -> s.front() instanceof Camst_Fragment_SpecialMenu, 30000);
        Fragment special = s.await(Camst_Fragment_SpecialMenu.class);
        List<String> rows = plates(special);
        // Category headers are rows of their own, so the fish dish must come right after the
        // SECONDI header.
        assertTrue(rows.toString(), rows.indexOf("Filetto di merluzzo al forno | 8.90 € | 290 | kcal") == rows.indexOf("SECONDI") + 1);
        // Every row is either a header or one of the three dishes on sale in the seed data.
        for (String row : rows) assertTrue(row, Arrays.asList("PRIMI", "SECONDI", "DOLCI", "Lasagne alla bolognese", "Filetto di merluzzo al forno", "Tiramisù").contains(title(row)));
    }

    @Test
    public void dishDetailShowsNutritionAndAllergens() {
        MainScreen s = new MainScreen();
        Camst_Fragment_Menu menu = s.await(Camst_Fragment_Menu.class);
        // Tapping the risotto's row opens its detail.
        tapPlate(s, menu, "Risotto alle verdure");
        Fragment dish = s.await(Camst_Fragment_DettaglioPiatto.class);
        assertEquals("Risotto alle verdure", text(dish, R.id.titolo_piatto));
        // The detail shows its own calorie value with the unit, here 130 kcal.
        assertEquals("130 kcal", text(dish, R.id.txt_val_Kcal));
        // Celery is the only allergen listed for this dish.
        assertEquals(Arrays.asList("Sedano"), rows(dish.getView().findViewById(R.id.rl_allergeni)));
    }

    @Test
    public void allergensChosenInTheProfileMarkTheDishesHoldingThem() {
        MainScreen s = new MainScreen();
        // The footer R.id.rl_Footer opens the profile.
        s.main.findViewById(R.id.rl_Footer).performClick();
        Fragment profile = s.await(Camst_Fragment_Profilo.class);
        profile.getView().findViewById(R.id.edt_allergie).performClick();
        s.app.run(300);
        View grid = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // find returns the view showing "Sedano" in the allergen grid. Its sibling R.id.imageView5
        // is the view that marks it.
        View celery = find(grid, "Sedano");
        ((View) celery.getParent()).findViewById(R.id.imageView5).performClick();
        // "Filtra" closes the grid with the choice kept. bt_salva then sends the profile, and the
        // test waits for the "Dati aggiornati" notice before leaving.
        s.tap(grid, "Filtra");
        profile.getView().findViewById(R.id.bt_salva).performClick();
        assertTrue(s.app.runUntil(h -> s.app.screen().contains("Dati aggiornati"), 20000));
        // Reopens the day's menu through the drawer, so its rows are drawn after the save.
        s.drawer("Menu del giorno");
        s.app.runUntil(h -> s.front() instanceof Camst_Fragment_Menu, 30000);
        Fragment menu = s.await(Camst_Fragment_Menu.class);
        // A marked dish gets a trailing "i" on its title, as in "Risotto alle verdurei".
        assertTrue(plates(menu).contains("Risotto alle verdurei | 5.80 € | 410 | kcal"));
        // the mark follows celery in the dish's allergens or traces (the lasagne's), and no other
        for (String row : plates(menu)) assertEquals(row, title(row).matches("(Risotto|Lasagne).*"), title(row).endsWith("i"));
    }

    static ItemPiattoMenu plate(String id, String type, String category, String line, int sale) throws Exception {
        // Builds a plate from just id, type, category, line and sale, with an empty allergens2
        // array.
        return new ItemPiattoMenu(new JSONObject().put("id", id).put("plate_type", type).put("category_code", category)
                .put("gastronomic_line_code", line).put("sale", sale).put("allergens2", new org.json.JSONArray()));
    }

    /**
     * Collects the ids in list order, so the assertions check order as well as content.
     */
    static List<String> ids(List<ItemPiattoMenu> plates) {
        List<String> ids = new ArrayList<>();
        for (ItemPiattoMenu p : plates) ids.add(p.getId());
        return ids;
    }

    static CodiciPiatti code(String family, String line) throws Exception {
        // Builds a code with a family and a line code, as the filters take them.
        return new CodiciPiatti(new JSONObject().put("SAPfamilyCode", family).put("gastronomicLinesCode", line));
    }

    @Test
    public void platesAreOrderedByTypeAndPickedByCategoryOrLine() throws Exception {
        // Sets the static list that the Engine methods below read and rewrite, replacing whatever
        // the seed left there.
        Costanti.structListPlates = new ArrayList<>(Arrays.asList(plate("1", "m", "DOLCI", "", 0), plate("2", "x", "PRIMI", "", 1),
                plate("3", "E", "PRIMI", "VEG", 1), plate("4", "g", "SECONDI", "VEG", 0), plate("5", "b", "BEVANDE", "", 0)));
        Engine.OrderListMenu();
        // Traced: the five plates of types m, x, E, g and b come back as 3, 4, 1, 5. Plate 2, of
        // type "x", is dropped, and the rest are ordered E, g, m, b.
        assertEquals(Arrays.asList("3", "4", "1", "5"), ids(Costanti.structListPlates));
        // The category match ignores case, so "primi" picks plate 3 from PRIMI. Plate 2 is already
        // gone after the ordering.
        assertEquals(Arrays.asList("3"), ids(Engine.FilterMenuByTag(false, code("primi", ""))));
        // With family "null" the line code is used instead, again ignoring case, so "veg" picks
        // plates 3 and 4.
        assertEquals(Arrays.asList("3", "4"), ids(Engine.FilterMenuByTag(false, code("null", "veg"))));
        // With true only plate 3 remains, the one with sale 1, since plate 4 has sale 0.
        assertEquals(Arrays.asList("3"), ids(Engine.FilterMenuByTag(true, code("null", "VEG"))));
        // FilterMenuByTagLine needs family and line to match together. SECONDI with VEG picks
        // plate 4, and SECONDI with LIGHT picks none.
        assertEquals(Arrays.asList("4"), ids(Engine.FilterMenuByTagLine(false, code("SECONDI", "VEG"))));
        assertEquals(Arrays.asList(), ids(Engine.FilterMenuByTagLine(false, code("SECONDI", "LIGHT"))));
    }
}
