package com.calretor.domus3d360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calretor.domus3d360.dataPersistence.sqlite.DBHelper;
import com.calretor.domus3d360.dataPersistence.sqlite.structure.v1.Queries;
import com.calretor.domus3d360.project.LocalProject;
import com.calretor.domus3d360.project.ProjectAttachment;
import com.calretor.domus3d360.project.RemoteProject;

import org.junit.Test;

import java.util.List;

public class DatabaseTest extends AppTest {

    static RemoteProject remote(String id, String description) {
        return new RemoteProject(id, "KC" + id, "V1", "C1", "Casa Design", "companies\\C1\\logo.png", "Rossi",
                description, "2026-11-20T10:00:00+0000", "2026-11-21T10:00:00+0000", "1048576", "HOUSE",
                0, 1, 2, 3, "projects/KC" + id + "/" + id + "/preview.jpg");
    }

    @Test
    public void projectAndAttachmentsRoundTrip() {
        new DBHelper(context());
        Queries queries = DBHelper.getQueries();
        queries.putRemoteProject(remote("1", "Villa"));
        queries.putRemoteProject(remote("2", "Attico"));
        assertNull("nothing downloaded yet", queries.getLocalProjects());

        LocalProject local = new LocalProject(remote("1", "Villa"));
        local.addAttachment(new ProjectAttachment(6, 1, "Brochure", "A", "PDF", "projects\\KC1\\1\\att\\b.pdf", "", "d"),
                new ProjectAttachment(2, 1, "Tour", "A", "360", "projects/KC1/1/att/tour.zip", "", "d"));
        queries.putLocalProject(local);

        List<LocalProject> locals = queries.getLocalProjects();
        assertEquals(1, locals.size());
        LocalProject stored = locals.get(0);
        assertEquals(local, stored);
        assertEquals("Villa", stored.getDescription());
        assertEquals(2, stored.getAttachments().size());
        ProjectAttachment pdf = stored.getAttachments().get(0).getType() == 6 ? stored.getAttachments().get(0) : stored.getAttachments().get(1);
        assertEquals("projects/KC1/1/att/b.pdf", pdf.getFilePath1());
        assertEquals(ProjectAttachment.FileType.INFODOC, pdf.getFileType());
        assertEquals(1, queries.getRemotePublicProjects().size());

        queries.deleteLocalProject(stored);
        assertNull(queries.getLocalProjects());
        assertEquals(2, queries.getRemotePublicProjects().size());
    }
}
