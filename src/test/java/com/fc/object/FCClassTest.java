/*
 * Tests that an FCClass subclass gets its @DefaultValue values on construction, and that
 * @SyncBidirectional properties read from and write through a SyncProvider. registerAppDef must
 * run before any model is built. MapSyncProvider keeps a map from property id to value and answers
 * as the server side would.
 */
package com.fc.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fc.app.AppDef;
import com.fc.app.ModelThread;
import com.fc.properties.syncable.SyncProvider;
import com.fc.properties.syncable.SyncableProperty;
import com.fc.properties.syncable.annotations.SyncBidirectional;
import com.fc.properties.validated.annotations.DefaultValue;
import com.fc.ui.FCUIManager;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class FCClassTest {

    /** Expressions fall back to the AppDef's global context for names they don't find. */
    public static void registerAppDef() {
        // The instance initializer registers the anonymous AppDef as the global instance while it
        // is being constructed. These tests use neither factory, so both return null.
        new AppDef() {
            { setAppDefInstance(this); }

            @Override
            public ModelThread createModelThread() {
                return null;
            }

            @Override
            public FCUIManager createUIManager() {
                return null;
            }
        };
    }

    /** Stores values by property id and echoes each sent value back, as a server would. */
    static class MapSyncProvider implements SyncProvider {
        final Map<String, Object> store = new HashMap<>();

        @Override
        public void sendOutgoingChange(SyncableProperty property) {
            // Stores the requested value under the property id and feeds it straight back as the
            // incoming value. With setValue(false), store holds false for shared and getValue
            // returns false.
            Object value = property.getRequestedValue().getValue();
            store.put(property.getID(), value);
            property.processIncomingChange(value);
        }

        @Override
        public void monitorIncomingValueChange(SyncableProperty property) {
            // When nothing is stored under the id, no incoming change is fed in and the property
            // keeps its current value.
            if (store.containsKey(property.getID())) {
                property.processIncomingChange(store.get(property.getID()));
            }
        }

        @Override
        public void cancelSync(SyncableProperty property, String reason) {
        }

        @Override
        public void unmonitorIncomingValueChange(SyncableProperty property) {
        }

        @Override
        public void unBind() {
        }
    }

    public static class Model extends FCClass {
        @DefaultValue(intVal = 2)
        public FCInteger pending;
        @SyncBidirectional
        @DefaultValue(boolVal = true)
        public FCBoolean shared;
        @SyncBidirectional
        @DefaultValue(stringVal = "LOW")
        public FCString level;
    }

    @BeforeClass
    public static void setUp() {
        registerAppDef();
    }

    @Test
    public void defaultsLoadAndPersistThroughSyncProvider() {
        Model model = new Model();
        assertEquals(Integer.valueOf(2), model.pending.getValue());
        assertTrue(model.shared.getValue());
        assertEquals("LOW", model.level.getValue());

        MapSyncProvider provider = new MapSyncProvider();
        // Seeding level with HIGH before the provider is attached shows that attaching it loads
        // the stored value over the LOW default.
        provider.store.put("level", "HIGH");
        model.level.setSyncProvider(provider);
        model.shared.setSyncProvider(provider);
        assertEquals("HIGH", model.level.getValue());
        assertTrue(model.shared.getValue());

        model.shared.setValue(false);
        assertEquals(false, provider.store.get("shared"));
        assertFalse(model.shared.getValue());
    }
}
