package com.calretor.domus3d360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calretor.domus3d360.cloudServices.RESTinterrogations;
import com.calretor.domus3d360.project.RemoteProject;

import org.junit.Test;

import java.util.List;

public class CloudTest extends AppTest {

    @Test
    public void loginGivesATokenOnlyForTheRightPassword() {
        String token = RESTinterrogations.login("anna:casa2026");
        assertNotNull(token);
        assertFalse(token.isEmpty());
        assertNull(RESTinterrogations.login("anna:wrong"));
        assertNull(RESTinterrogations.login(":"));
    }

    @Test
    public void publicListComesInPagesUntilAnEmptyOne() {
        RESTinterrogations.project_chunk = 2;
        assertTrue(RESTinterrogations.downloadPublicProjectList());
        List<RemoteProject> page = RESTinterrogations.getResponseList();
        assertEquals(2, page.size());
        assertEquals("Villa al mare", page.get(0).getDescription());
        assertEquals("Casa Design", page.get(0).getCompanyName());
        assertEquals("Attico in citta", page.get(1).getDescription());
        assertTrue(Math.abs(page.get(0).getProjectUpdated() - System.currentTimeMillis()) < 60000);
        assertEquals(1, (int) RESTinterrogations.counter);
        assertFalse(RESTinterrogations.finished_job);

        RESTinterrogations.counter = 3;
        assertTrue(RESTinterrogations.downloadPublicProjectList());
        assertTrue(RESTinterrogations.getResponseList().isEmpty());
        assertTrue(RESTinterrogations.finished_job);
    }

    @Test
    public void privateListNeedsTheUsersToken() {
        String token = RESTinterrogations.login("anna:casa2026");
        assertEquals(2, RESTinterrogations.downloadPrivateProjectList("anna", token).size());
        try {
            RESTinterrogations.downloadPrivateProjectList("anna", "expired");
            throw new AssertionError("a wrong token must reach the caller");
        } catch (com.calretor.domus3d360.utilities.HttpRetryException e) {
            assertEquals(401, e.getResponseCode());
        }
    }
}
