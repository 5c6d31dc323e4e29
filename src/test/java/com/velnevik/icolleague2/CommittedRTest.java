/*
 * Checks that the resource ids in six library R classes still match the app's generated R class,
 * and that each id maps back to the same entry name in the packed resources. For each library R,
 * it loads the class by name and walks its nested classes. For each static int field, it compares
 * the value with the same-named field of the matching nested class of com.velnevik.icolleague2.R.
 */
package com.velnevik.icolleague2;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The R classes aapt makes, and the resources it packs, keep the numbers of the six committed R.java files. */
@RunWith(RobolectricTestRunner.class)
public class CommittedRTest {

    private static final String[] COMMITTED = {"com.example.gif.R", "com.velnevik.base.R",
            "com.velnevik.icolleague.downloadmanager.R", "com.velnevik.icolleague2.utils.R",
            "com.velnevik.imageloader.R", "com.velnevik.ui.pattern.R"};

    @Test
    public void everyCommittedFieldKeepsItsNumber() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        for (String name : COMMITTED) {
            for (Class<?> type : Class.forName(name).getClasses()) {
                // The styleable class is skipped entirely, so only the other nested classes are
                // compared.
                if (type.getSimpleName().equals("styleable")) {
                    continue;
                }
                Class<?> generated = Class.forName("com.velnevik.icolleague2.R$" + type.getSimpleName());
                for (Field f : type.getFields()) {
                    // Only static int fields count; int[] fields and instance fields fail this
                    // check and are passed over.
                    if (f.getType() != int.class || !Modifier.isStatic(f.getModifiers())) {
                        continue;
                    }
                    int id = f.getInt(null);
                    // getField throws if the generated class lacks the field, which fails the
                    // test; the message names the library class and field.
                    assertEquals(name + "." + f.getName(), id, generated.getField(f.getName()).getInt(null));
                    // The resource table must also know the id, under exactly the field's name.
                    assertEquals(f.getName(), res.getResourceEntryName(id));
                }
            }
        }
    }
}
