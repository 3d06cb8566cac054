/*
 * Builds the built-in collage layouts as in-memory TemplateModel objects, with one public factory
 * for each photo count from one to nine, in a plain grid variant and a decorated poster variant.
 * Each factory starts from a fresh ArrayList and gets a base model from createTemplate (grids,
 * with a drawn-cover URI) or from createPoster (posters, with a cover under the Android asset
 * folder). It then adds one TemplatePage holding photo slots, images, text, date, address and
 * colour-block elements, all placed in canvas coordinates of the fixed 1800 by 2400 canvas. After
 * that it pins minPages and maxPages to that single page and appends the model to the list. Ids
 * and names come from the list size just before each add, so templates are numbered from 1 in the
 * order their blocks appear. Nothing is cached, so every call returns newly built objects.
 */
package com.pririto.custom.edit.model;

import com.pririto.custom.define.App;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 拼图模板
 */
public class CollageTemplates {

	public final static String CATEGORY_DUOGE = "duoge";
	public final static String CATEGORY_HAIBAO = "haibao";

    /**
     * Scheme prefix for covers that are drawn in code rather than loaded from a file. getCoverUri
     * builds every grid cover from it, while posters never use it, so code reading
     * TemplateModel.image can tell the two kinds apart by this prefix.
     */
    public final static String COVER_SCHEME = "DRAW_COVER";

    /**
     * Canvas size in page units. createTemplate and createPoster copy it into every model, and
     * every TemplatePage receives it through model.width and model.height. Only the offset-based
     * layouts derive their slots from these constants; all other coordinates are literals that
     * assume 1800 by 2400, for example 12 + 882 + 12 + 882 + 12 = 1800 across two columns.
     */
    static final int CANVAS_WIDTH = 1800;
    static final int CANVAS_HEIGHT = 2400;

    private final static boolean DEBUG = false;

    /**
     * Resolved once when the class is initialised. Both base factories copy this id into size and
     * chooseSize of every model, so all built-in templates start at the same print size.
     */
    private final static String DEFAULT_PRINT_SIZE_ID = App.PrintSizeType.FIVE_INCH.getID();

    private static String getCoverAssetPath(String id) {
        return "file:///android_asset/"
                + "collage_template"
                + File.separator
                + id
                + File.separator
                + "cover_s";
    }

    /**
     * Returns a base grid template with the fixed canvas size, the default print size, the
     * drawn-cover URI and an empty page list. The caller must add the page and then set minPages
     * and maxPages, which this method leaves untouched; every grid block below does both before
     * adding the model to its list.
     */
    private static TemplateModel createTemplate(String id, String alias ){
        TemplateModel model = new TemplateModel();
        model.id = id;
        model.mode = 1;
        model.templateVersion = 0;

        model.width = CANVAS_WIDTH;
        model.height = CANVAS_HEIGHT;
        // Image limits stay at zero, and no factory in this class sets them later. The photo count
        // a template needs is therefore carried only by its PhotoSlot elements and by the count
        // argument passed to its page.
        model.minImages = 0;
        model.maxImages = 0;
        model.version = 1;

        // Grid covers use the drawn-cover URI. This is the only field set differently from
        // createPoster, whose covers point at asset files.
        model.image = getCoverUri(id);
        model.name = alias;
        // Chained assignment: size and chooseSize both receive the same default id string.
        model.size = model.chooseSize = DEFAULT_PRINT_SIZE_ID;

        // A fresh list per model, so pages added to one template never appear in another.
        model.pages = new ArrayList<>();

        model.setProductType("pintu");

        return model;
    }

    // 默认拼图模板的封面由程序绘制
    static private String getCoverUri(String id) {
        return COVER_SCHEME + "://" + id;
    }

	/**
	 * 1张照片的默认拼图模板
	 */
	public static List<TemplateModel> getOnePhotoTemplates() {
		// Returns two single-photo grids: one full-bleed slot inside a 12-unit margin, and one
		// square slot above a text box. Each bare block below scopes its own locals, so the id
		// string can be declared again in every template.
		List<TemplateModel> list = new ArrayList<>();

        TemplateModel model = null;
        TemplateModel.TemplatePage page;

        int pos;

        // Margin used by the first layout. With 12, the slot runs from 12 to 1788 across and from
        // 12 to 2388 down.
        int offset = 12;
        // 1
        {
            // Numbering comes from the list size before the add, so the first block gets 1 and the
            // second gets 2. Moving a block changes its id, and with it the cover URI built from
            // that id.
            pos = list.size() + 1;
            String id = "TEMPLATE_ID_COLLAGE_DEFAULT_1_" + pos;

            model = createTemplate(id, "1张拼图");

            // The count argument after the height equals the number of PhotoSlot elements placed
            // on the page, here 1, and this holds for every layout in this class. The page takes
            // the model's id and canvas size, so it is built only after createTemplate has filled
            // them.
            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 1, 1);
            // Full-bleed slot computed from the margin: 1800 - 24 = 1776 wide and 2400 - 24 = 2376
            // tall, starting at (12, 12).
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(offset, offset, CANVAS_WIDTH - 2 * offset, CANVAS_HEIGHT - 2 * offset));

            model.pages.add(page);

            // Both page limits equal the single page just added, so min and max are 1 and the page
            // count is fixed. The same two assignments close every block in the class.
            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            // The second block computes pos as 2, because the first model is already in the list.
            pos = list.size() + 1;
            String id = "TEMPLATE_ID_COLLAGE_DEFAULT_1_" + pos;

            model = createTemplate(id, "1张拼图");

            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 1, 1);
            // Square 1704-unit slot with a 48-unit margin. It ends at 48 + 1704 = 1752, leaving a
            // 48-unit gap before the text box that starts at 1800.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(48, 48, 1704, 1704));

            // The text box spans 48 to 1752 across and 1800 to 2352 down. That leaves a bottom
            // margin of 2400 - 2352 = 48, matching the sides.
            TemplateModel.TemplatePage.TextElement textElement = new TemplateModel.TemplatePage.TextElement(48, 1800, 1704, 552, 8, 0.0f);
            textElement.textStyle = new TemplateModel.TextStyle("", 0, null, 0, "#000100", "#00000000", 50.0f);
            page.elements.add(textElement);

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }


		return list;
	}

	/**
	 * Returns five single-photo posters. Each is built by createPoster, so its cover comes from
	 * the asset folder named by its id, and each combines one PhotoSlot with images, text or
	 * dates.
	 */
	public static List<TemplateModel> getOnePhotoPosters() {
		List<TemplateModel> list = new ArrayList<>();

		TemplateModel model;
		TemplateModel.TemplatePage page;

		// Holds the sequence number for the blocks after the first. Those blocks compute it once
		// and reuse it for both the id and the name.
		int id;

		{
            // Both list.size() + 1 expressions run before the add, so the id and name share the
            // number 1 and the id is COLLAGE_POSTER_1_1.
            model = createPoster("COLLAGE_POSTER_1_"+(list.size()+1), "1张拼图."+(list.size()+1));

            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 1, 1);
            // The slot runs from 371 to 1751 across and from 121 to 2279 down, leaving a strip on
            // the left for the image, text and date.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(371, 121, 1380, 2158));
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(155,193,674, 264, "1"));
			// The box starts left of the canvas at x = -210 and reaches 554. Its float argument is
			// -90f, the same value the date below receives through its angle field.
			TemplateModel.TemplatePage.TextElement textElement = new TemplateModel.TemplatePage.TextElement(-210,1842,764, 112, 2, -90f);
			// Text is supplied through setText here instead of by assigning a TextStyle. The call
			// takes the same leading arguments as the TextStyle constructor used elsewhere, but
			// one colour string fewer.
			textElement.setText("That you are not alone.\nFor I am here with you.So happy everyday.",0,null,0, "#000100",40);
			page.elements.add(textElement);
			// Date box of 344 by 52 at (105, 2080). Its angle, line count and style are set after
			// construction, and all three are set before the element is added to the page.
			TemplateModel.TemplatePage.DateElement dateElement = new TemplateModel.TemplatePage.DateElement(105,2080, 344, 52);
			dateElement.angle = -90f;
			dateElement.lines = 1;
			dateElement.textStyle = new TemplateModel.TextStyle("", 0, null, 0, "#333333", "#00000000", 40);
			page.elements.add(dateElement);

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
			list.add(model);
		}

		{
            // From here on, the number is computed once per block into id. It is 2 for this block,
            // because one poster is already in the list.
            id = (list.size()+1);
            model = createPoster("COLLAGE_POSTER_1_"+id, "1张拼图."+id);
            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 1, 1);
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(169, 129, 1465, 2142));
            // Full-canvas image element sized from the model's getWidth and getHeight. It is added
            // after the slot, while the third poster adds its full-canvas image before the slot.
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0,0,model.getWidth(), model.getHeight(), "1"));
			// Text box of 545 by 134 at (1236, 1977) with a float argument of 90f. Its style comes
			// from a TextStyle whose first argument is the two-line quotation.
			TemplateModel.TemplatePage.TextElement textElement = new TemplateModel.TemplatePage.TextElement(1236,1977,545, 134, 2, 90f);
			textElement.textStyle = new TemplateModel.TextStyle("Yesterday is history. \nTomorrow is a mystery.", 0, null, 0, "#000100", "#00000000", 60);
			page.elements.add(textElement);

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
			list.add(model);
		}

		{
            id = (list.size()+1);
            model = createPoster("COLLAGE_POSTER_1_"+id, "1张拼图."+id);
            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 1, 1);
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0,0,model.getWidth(), model.getHeight(), "1"));
            // The slot spans the full width from 0 to 1800 and runs from 193 to 1647 down. Here
            // the image element is added first and the slot second, the reverse of the previous
            // block.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0, 193, 1800, 1454));
			// Two-line text box of 320 by 120 at (1002, 1958), below the slot, with a float
			// argument of 0.
			TemplateModel.TemplatePage.TextElement textElement = new TemplateModel.TemplatePage.TextElement(1002,1958,320, 120, 2, 0.0f);
			textElement.textStyle = new TemplateModel.TextStyle("遇见\n美美哒自己", 0, null, 0, "#333333", "#00000000", 60);
			page.elements.add(textElement);

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
			list.add(model);
		}

		{
            id = (list.size()+1);
            model = createPoster("COLLAGE_POSTER_1_"+id, "1张拼图."+id);
            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 1, 1);
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(54, 95, 1688, 1616));
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0,0,model.getWidth(), model.getHeight(), "1"));
			// Storing a DateElement in a TextElement variable compiles only because DateElement is
			// a subtype of TextElement. The lines and textStyle fields set through that variable
			// are therefore members it inherits.
			TemplateModel.TemplatePage.TextElement textElement = new TemplateModel.TemplatePage.DateElement(1223,2285,520, 56);
			textElement.lines = 1;
			textElement.textStyle = new TemplateModel.TextStyle("", 2, null, 0, "#AA9999", "#00000000", 54);
			page.elements.add(textElement);

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
			list.add(model);
		}

		{
            id = (list.size()+1);
            model = createPoster("COLLAGE_POSTER_1_"+id, "1张拼图."+id);
            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 1, 1);
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0,0,model.getWidth(), model.getHeight(), "1"));
            // Single slot from 193 to 1603 across and 283 to 2043 down. It is added after a
            // full-canvas image, and this poster has no text or date.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(193, 283, 1410, 1760));

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
			list.add(model);
		}

		return list;
	}

	/**
	 * 2张照片的默认拼图模板
	 */
	public static List<TemplateModel> getTwoPhotoTemplates() {
        // Returns five two-photo grids: two equal rows computed from the margin, two uneven row
        // splits and two column splits, all with 12-unit gaps.
        List<TemplateModel> list = new ArrayList<>();

        TemplateModel model = null;
        TemplateModel.TemplatePage page;

        int pos;

        int offset = 12;
        // 1
        {
            pos = list.size() + 1;
            String id = "TEMPLATE_ID_COLLAGE_DEFAULT_2_" + pos;

            model = createTemplate(id, "2张拼图");

            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 2, 1);
            // Row height uses float division and then truncates: (2400 - 36) / 2.0f = 1182.0, cast
            // to 1182. With an odd margin such as 13, it would be (2400 - 39) / 2.0f = 1180.5,
            // cast to 1180.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(offset, offset, CANVAS_WIDTH - 2 * offset, (int)((CANVAS_HEIGHT - 3 * offset)/2.0f)));
            // The second row starts after two margins and one row: 24 + 1182 = 1206. It ends at
            // 1206 + 1182 = 2388, leaving 12 at the bottom.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(offset, (int)(offset*2 + (CANVAS_HEIGHT - 3 * offset)/2.0f), CANVAS_WIDTH - 2 * offset, (int)((CANVAS_HEIGHT - 3 * offset)/2.0f)));

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            pos = list.size() + 1;
            String id = "TEMPLATE_ID_COLLAGE_DEFAULT_2_" + pos;

            model = createTemplate(id, "2张拼图");

            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 2, 1);
            // Uneven split: the tall row ends at 12 + 1460 = 1472, and the short row starts 12
            // later at 1484 and ends at 1484 + 904 = 2388.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 12, 1776, 1460));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 1484, 1776, 904));

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            pos = list.size() + 1;
            String id = "TEMPLATE_ID_COLLAGE_DEFAULT_2_" + pos;

            model = createTemplate(id, "2张拼图");

            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 2, 1);
            // Same two heights as the previous layout, with the short row on top: 12 to 916, then
            // 928 to 2388.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 12, 1776, 904));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 928, 1776, 1460));

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            pos = list.size() + 1;
            String id = "TEMPLATE_ID_COLLAGE_DEFAULT_2_" + pos;

            model = createTemplate(id, "2张拼图");

            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 2, 1);
            // Two equal columns, 12 to 894 and 906 to 1788, each 882 wide and 2376 tall.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 12, 882, 2376));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(906, 12, 882, 2376));

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            pos = list.size() + 1;
            String id = "TEMPLATE_ID_COLLAGE_DEFAULT_2_" + pos;

            model = createTemplate(id, "2张拼图");

            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 2, 1);
            // Uneven columns from 12 to 1062 and from 1074 to 1788, so 1050 + 714 + three 12-unit
            // gaps = 1800.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 12, 1050, 2376));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1074, 12, 714, 2376));

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

		return list;
	}

	/**
	 * Returns five two-photo posters. Several of them give a PhotoSlot a PathModel outline in
	 * addition to its bounding box.
	 */
	public static List<TemplateModel> getTwoPhotoPosters() {
		List<TemplateModel> list = new ArrayList<>();

		TemplateModel model;
		TemplateModel.TemplatePage page;

		{
            model = createPoster("COLLAGE_POSTER_2_"+(list.size()+1), "2张拼图."+(list.size()+1));
            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 2, 1);
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0,0,model.getWidth(), model.getHeight(), "1"));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(358, 80, 1120, 640));
            // Declared as PageElement because the path field is reached through that type. The
            // slot's box spans 358 to 1478 across and 1030 to 2298 down.
            TemplateModel.TemplatePage.PageElement shape = new TemplateModel.TemplatePage.PhotoSlot(358, 1030, 1120, 1268);
            // Five-point outline in canvas coordinates, not relative to the slot. It starts on the
            // left edge at (358, 1196), cuts diagonally to (520, 1031), then follows the top, the
            // right edge at x = 1476 and the bottom at y = 2298. Only the top-left corner differs
            // from the box.
            shape.path = (new PathModel())
                    .moveTo(358,1196)
                    .lineTo(520,1031)
                    .lineTo(1476,1031)
                    .lineTo(1476,2298)
                    .lineTo(358,2298);
            page.elements.add(shape);

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
			list.add(model);
		}

		{
            model = createPoster("COLLAGE_POSTER_2_"+(list.size()+1), "2张拼图."+(list.size()+1));
            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 2, 1);
            // These slots use the five-argument constructor, whose float takes small signed values
            // here (-5.46 and 3.56). The box is given the same way as for the other slots.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(83, 281, 1538, 1093, -5.46f));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(950, 1532, 734, 632, 3.56f));
            // The full-canvas image is added after both slots here, while the first poster adds it
            // before its slots.
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0,0,model.getWidth(), model.getHeight(), "1"));
			TemplateModel.TemplatePage.TextElement textElement = new TemplateModel.TemplatePage.TextElement(135,1875,720, 200, 3, 0f);
			textElement.textStyle = new TemplateModel.TextStyle("要么读书,\n要么旅行，\n身体和心灵总有一个要在路上。", 0, null, 0, "#333333", "#00000000", 60);
			page.elements.add(textElement);

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
			list.add(model);
		}

		{
            model = createPoster("COLLAGE_POSTER_2_"+(list.size()+1), "2张拼图."+(list.size()+1));
            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 2, 1);
            // Six-point outline. From (901, 1906) it steps to (865, 1799) and (1376, 1627), then
            // runs up the right edge at x = 1376 to the top, across to (0, 0) and down to (0,
            // 1906), so its lower-right edge is slanted.
            PathModel path = new PathModel();
            path.moveTo(901,1906)
                    .lineTo(865,1799)
                    .lineTo(1376,1627)
                    .lineTo(1376,0)
                    .lineTo(0,0)
                    .lineTo(0,1906);
            // The slot box is 1376 by 1904 from the origin. The outline above reaches y = 1906,
            // two units below the box bottom.
            TemplateModel.TemplatePage.PageElement pageImage = new TemplateModel.TemplatePage.PhotoSlot(0, 0, 1376, 1904);
            pageImage.path = path;
            page.elements.add(pageImage);
            // Second slot of 745 by 552 at (947, 1673) with a float of -18.53. It sits near the
            // slanted edge of the first shape, which runs from (1376, 1627) to (865, 1799).
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(947, 1673, 745, 552, -18.53f));
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(1464, 344, 117, 165, "1"));
			TemplateModel.TemplatePage.TextElement textElement = new TemplateModel.TemplatePage.TextElement(113,2012,480, 153, 2, 0f);
			textElement.textStyle = new TemplateModel.TextStyle("Every day is my \ndream holiday!", 0, null, 0, "#333333", "#00000000", 60);
			page.elements.add(textElement);
			// Address box of 380 by 106 at (1395, 550), set to one line and picIndex 0, with a
			// style whose size argument is 100.
			TemplateModel.TemplatePage.AddressSpec address = new TemplateModel.TemplatePage.AddressSpec(1395,550,380, 106);
			address.lines = 1;
			address.picIndex = 0;
			address.textStyle = new TemplateModel.TextStyle("", 1, null, 0, "#333333", "#00000000", 100);
			page.elements.add(address);
			TemplateModel.TemplatePage.DateElement dateElement = new TemplateModel.TemplatePage.DateElement(1395,690,380, 100);
			// The format holds one line break, matching the lines = 2 set next. Its placeholders
			// are wrapped in percent signs.
			dateElement.format = "%yy%.%mm%.%dd%\n%DDD%";
			dateElement.lines = 2;
			dateElement.textStyle = new TemplateModel.TextStyle("", 1, null, 0, "#333333", "#00000000", 44);
			page.elements.add(dateElement);

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
			list.add(model);
		}

		{
            model = createPoster("COLLAGE_POSTER_2_"+(list.size()+1), "2张拼图."+(list.size()+1));
            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 2, 1);
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0,0,model.getWidth(), model.getHeight(), "1"));

            // Circle slot whose box and oval share the same rectangle, 1372 across from x = -371.
            // It reaches from -371 to 1001, so it lies partly off the left edge of the canvas.
            TemplateModel.TemplatePage.PageElement shape = new TemplateModel.TemplatePage.PhotoSlot(-371, 959, 1372, 1372);
            shape.path = (new PathModel())
                    .oval(-371, 959, 1372, 1372);
            page.elements.add(shape);


            // Second circle, 1421 across from x = 812. It ends at 2233, past the right edge at
            // 1800, and runs from y = 104 to 1525.
            TemplateModel.TemplatePage.PageElement shape2 = new TemplateModel.TemplatePage.PhotoSlot(812, 104, 1421, 1421);
            shape2.path = (new PathModel())
                    .oval(812, 104, 1421, 1421);
            page.elements.add(shape2);

			// This one-line text box and the next share x = 1208 and a size of 480 by 62, at y =
			// 1855 and y = 2096.
			TemplateModel.TemplatePage.TextElement textElement = new TemplateModel.TemplatePage.TextElement(1208,1855,480, 62, 1, 0.0f);
			textElement.textStyle = new TemplateModel.TextStyle("Always with you.", 2, null, 0, "#333333", "#00000000", 60);
			page.elements.add(textElement);

			TemplateModel.TemplatePage.TextElement textElement2 = new TemplateModel.TemplatePage.TextElement(1208,2096,480, 62, 1, 0.0f);
			textElement2.textStyle = new TemplateModel.TextStyle("It's our secret.", 2, null, 0, "#333333", "#00000000", 60);
			page.elements.add(textElement2);

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
			list.add(model);
		}

		{
            model = createPoster("COLLAGE_POSTER_2_"+(list.size()+1), "2张拼图."+(list.size()+1));
			model.templateVersion = 0;
            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 2, 1);
            // Two slots, 158 to 1258 by 116 to 1254 and 678 to 1638 by 1342 to 2292, followed by a
            // full-canvas image added after them.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(158, 116, 1100, 1138));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(678, 1342, 960, 950));
            // The image size is read from the page rather than the model. The page received
            // model.width and model.height in its constructor call just above.
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0,0,page.width,page.height, "1"));
			TemplateModel.TemplatePage.TextElement textElement = new TemplateModel.TemplatePage.TextElement(60,1530,480, 228, 3, 0f);
			textElement.textStyle = new TemplateModel.TextStyle("Do your best in classes, but don't let pressure get to you.", 0, null, 0, "#000100", "#00000000", 44);
			page.elements.add(textElement);
			// Two date elements share format, language, angle and style, and differ only in
			// position and in picIndex (0 and 1).
			TemplateModel.TemplatePage.DateElement dateElement = new TemplateModel.TemplatePage.DateElement(1030,300,384, 42);
			dateElement.lines = 1;
			dateElement.picIndex = 0;
			dateElement.format = "%DDD%,%dd% %MMM%";
			dateElement.language = "en";
			dateElement.angle = 90f;
			dateElement.textStyle = new TemplateModel.TextStyle("", 0, null, 0, "#000100", "#00000000", 40);
			page.elements.add(dateElement);
			TemplateModel.TemplatePage.DateElement dateElement2 = new TemplateModel.TemplatePage.DateElement(510,1535,384, 42);
			dateElement2.lines = 1;
			dateElement2.picIndex = 1;
			dateElement2.format = "%DDD%,%dd% %MMM%";
			dateElement2.language = "en";
			dateElement2.angle = 90f;
			dateElement2.textStyle = new TemplateModel.TextStyle("", 0, null, 0, "#000100", "#00000000", 40);
			page.elements.add(dateElement2);

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
			list.add(model);
		}

		return list;
	}

    /**
     * 3张照片的默认拼图模板
     */
    public static List<TemplateModel> getThreePhotoTemplates() {
        // Returns five three-photo grids built from literal coordinates with 12-unit margins and
        // gaps; no offset variable is used here.
        List<TemplateModel> list = new ArrayList<>();

        TemplateModel model = null;
        TemplateModel.TemplatePage page;

        int pos;

        // 1
        {
            pos = list.size() + 1;
            String id = "TEMPLATE_ID_COLLAGE_DEFAULT_3_" + pos;

            model = createTemplate(id, "3张拼图");

            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 3, 1);
            // Full-width top row from 12 to 1472, then two bottom cells from 12 to 894 and from
            // 906 to 1788, each spanning 1484 to 2388.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 12, 1776, 1460));

            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 1484, 882, 904));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(906, 1484, 882, 904));

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            pos = list.size() + 1;
            String id = "TEMPLATE_ID_COLLAGE_DEFAULT_3_" + pos;

            model = createTemplate(id, "3张拼图");

            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 3, 1);
            // Full-height left column, with the right column split 1246 and 1118: 12 + 1246 =
            // 1258, and 1270 + 1118 = 2388.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 12, 882, 2376));

            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(906, 12, 882, 1246));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(906, 1270, 882, 1118));

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            pos = list.size() + 1;
            String id = "TEMPLATE_ID_COLLAGE_DEFAULT_3_" + pos;

            model = createTemplate(id, "3张拼图");

            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 3, 1);
            // Top row split 808 and 956 wide (12 to 820 and 832 to 1788) over a full-width bottom
            // row from 928 to 2388.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 12, 808, 904));

            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(832, 12, 956, 904));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 928, 1776, 1460));

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            pos = list.size() + 1;
            String id = "TEMPLATE_ID_COLLAGE_DEFAULT_3_" + pos;

            model = createTemplate(id, "3张拼图");

            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 3, 1);
            // Three equal rows of 784 at y = 12, 808 and 1604. These are the same values the
            // six-photo formula yields: (2400 - 48) / 3 = 784.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 12, 1776, 784));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 808, 1776, 784));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 1604, 1776, 784));

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            pos = list.size() + 1;
            String id = "TEMPLATE_ID_COLLAGE_DEFAULT_3_" + pos;

            model = createTemplate(id, "3张拼图");

            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 3, 1);
            // Left column split 1296 and 1068 (12 to 1308 and 1320 to 2388), beside a full-height
            // right column that is added last.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 12, 882, 1296));

            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 1320, 882, 1068));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(906, 12, 882, 2376));

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        return list;
    }

	/**
	 * Returns five three-photo posters that mix slots with full-canvas frames, colour blocks and
	 * small images.
	 */
	public static List<TemplateModel> getThreePhotoPosters() {
		List<TemplateModel> list = new ArrayList<>();

		TemplateModel model;
		TemplateModel.TemplatePage page;

		{
            model = createPoster("COLLAGE_POSTER_3_"+(list.size()+1), "3张拼图."+(list.size()+1));
            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 3, 1);
            // Three slots of different sizes; the full-canvas image is added after them.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(67, 772, 1029, 1067));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1065, 413, 586, 539));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(990, 1710, 639, 578));
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0,0,model.width, model.height, "1"));
			// One-line caption of 300 by 68 at (400, 2111), below the first slot, which ends at
			// 1839 and spans 67 to 1096 across.
			TemplateModel.TemplatePage.TextElement textElement = new TemplateModel.TemplatePage.TextElement(400,2111,300, 68, 1, 0f);
			textElement.textStyle = new TemplateModel.TextStyle("纪念每一瞬间", 1, null, 0, "#817670", "#00000000", 46);
			page.elements.add(textElement);

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
			list.add(model);
		}

		{
            model = createPoster("COLLAGE_POSTER_3_"+(list.size()+1), "3张拼图."+(list.size()+1));
            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 3, 1);
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(843, 118, 877, 789));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(100, 809, 908, 1059));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1085, 1056, 715, 970));
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0,0,model.width, model.height, "1"));
			// Two-line text box of 694 by 114 at (100, 557), above the second slot, which starts
			// at y = 809.
			TemplateModel.TemplatePage.TextElement textElement = new TemplateModel.TemplatePage.TextElement(100,557,694, 114, 2, 0f);
			textElement.textStyle = new TemplateModel.TextStyle("假如每次想起你我都会得到一朵鲜花\n那么我讲永远在花丛中徜徉", 0, null, 0, "#817670", "#00000000", 46);
			page.elements.add(textElement);

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
			list.add(model);
		}

		{
            model = createPoster("COLLAGE_POSTER_3_"+(list.size()+1), "3张拼图."+(list.size()+1));
            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 3, 1);
            // Checkerboard of 900 by 800 cells. Photos take the cells at (0, 0), (900, 800) and
            // (0, 1600), and the three colour blocks below fill the other three, so the six cells
            // tile 1800 by 2400 exactly.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0, 0, 900, 800));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(900, 800, 900, 800));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0, 1600, 900, 800));
            page.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(900, 0, 900, 800, "#FDD9D9"));
            page.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(0, 800, 900, 800, "#FEFAEE"));
            page.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(900, 1600, 900, 800, "#ECF5FE"));
            // Small images keyed "1", "2" and "3", one inside each colour block. (1268, 313) falls
            // in the block at (900, 0), (314, 1139) in the block at (0, 800), and (1285, 1900) in
            // the block at (900, 1600).
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(1268,313,164, 183, "1"));
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(314,1139,272, 137, "2"));
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(1285, 1900,176, 254, "3"));

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
			list.add(model);
		}

		{
            model = createPoster("COLLAGE_POSTER_3_"+(list.size()+1), "3张拼图."+(list.size()+1));
            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 3, 1);
            // Full-width bottom slot from 1433 to 2400, then two top slots built with floats 7.58
            // and -5.42.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0, 1433, 1800, 967));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(226, 99, 703, 894, 7.58f));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(930, 288, 701, 893, -5.42f));
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0,0,model.width, model.height, "1"));

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
			list.add(model);
		}

		{
            model = createPoster("COLLAGE_POSTER_3_"+(list.size()+1), "3张拼图."+(list.size()+1));
            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 3, 1);
            // Here the full-canvas image is added first, before the three slots.
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0,0,model.width, model.height, "1"));

            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(47, 753, 890, 1214));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(952, 1176, 800, 546));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(952, 1733, 800, 546));
			TemplateModel.TemplatePage.TextElement textElement = new TemplateModel.TemplatePage.TextElement(70,2003,636, 60, 1, 0f);
			textElement.textStyle = new TemplateModel.TextStyle("不悔梦归处，只恨太匆匆", 0, null, 0, "#333333", "#00000000", 46);
			page.elements.add(textElement);
			TemplateModel.TemplatePage.TextElement textElement2 = new TemplateModel.TemplatePage.TextElement(1063,934,600, 164, 2, 0f);
			// lineSpacing is set on the style object before it is attached, so the element
			// receives the adjusted style.
			TemplateModel.TextStyle style = new TemplateModel.TextStyle("Yesterday is history. \nTomorrow is a mystery.", 1, null, 0, "#333333", "#00000000", 46);
			style.lineSpacing = 0.3f;
			textElement2.textStyle = style;
			page.elements.add(textElement2);
			// A date held in a variable named like the text elements. It is set to one line and
			// given its own style.
			TemplateModel.TemplatePage.DateElement textElement3 = new TemplateModel.TemplatePage.DateElement(637,2150,300, 45);
			textElement3.lines = 1;
			textElement3.textStyle = new TemplateModel.TextStyle("", 2, null, 0, "#FF333333", "#00000000", 40);
			page.elements.add(textElement3);

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
			list.add(model);
		}

		return list;
	}

    /**
     * 4张照片的默认拼图模板
     */
    public static List<TemplateModel> getFourPhotoTemplates() {
        // Returns four four-photo grids built from literal coordinates.
        List<TemplateModel> list = new ArrayList<>();

        TemplateModel model;
        TemplateModel.TemplatePage page;

        int pos;

        // 1
        {
            pos = list.size() + 1;
            String id = "TEMPLATE_ID_COLLAGE_DEFAULT_4_" + pos;

            model = createTemplate(id, "4张拼图");

            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 4, 1);
            // Top row cells are 808 and 956 wide, bottom row cells 986 and 780. The bottom cells
            // run 12 to 998 and 1010 to 1790, so the column edges above and below do not line up.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 12, 808, 904));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(832, 12, 956, 904));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 928, 986, 1460));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1010, 928, 780, 1460));

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            pos = list.size() + 1;
            String id = "TEMPLATE_ID_COLLAGE_DEFAULT_4_" + pos;

            model = createTemplate(id, "4张拼图");

            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 4, 1);
            // Staggered columns: the left column is short over tall (904 then 1460) and the right
            // column tall over short, with its short cell starting at 1484.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 12, 882, 904));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(906, 12, 882, 1460));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 928, 882, 1460));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(906, 1484, 882, 904));

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            pos = list.size() + 1;
            String id = "TEMPLATE_ID_COLLAGE_DEFAULT_4_" + pos;

            model = createTemplate(id, "4张拼图");

            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 4, 1);
            // Wide top slot ending at 1528, then three bottom cells 582, 586 and 584 wide: 582 +
            // 586 + 584 + two 12-unit gaps = 1776.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 12, 1776, 1516));

            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 1540, 582, 846));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(606, 1540, 586, 846));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1204, 1540, 584, 846));

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            pos = list.size() + 1;
            String id = "TEMPLATE_ID_COLLAGE_DEFAULT_4_" + pos;

            model = createTemplate(id, "4张拼图");

            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 4, 1);
            // Two-by-two grid of 882 by 1182 cells. The lower row starts at 1208, so it ends at
            // 2390.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 12, 882, 1182));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(906, 12, 882, 1182));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 1208, 882, 1182));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(906, 1208, 882, 1182));

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        return list;
    }

	/**
	 * Returns five four-photo posters, two of which give their slots oval or diamond outlines
	 * through PathModel.
	 */
	public static List<TemplateModel> getFourPhotoPosters() {
		List<TemplateModel> list = new ArrayList<>();

		TemplateModel model;
		TemplateModel.TemplatePage page;

		{
            model = createPoster("COLLAGE_POSTER_4_"+(list.size()+1), "4张拼图."+(list.size()+1));
            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 4, 1);
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(48, 692, 912, 610));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(352, 1331, 610, 914));
            // Slots of varied size, including a 760 square and a 610 square on the right. The text
            // and image fill the remaining left and lower areas.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(990, 156, 760, 760));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(990, 934, 610, 610));
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(1190, 1773, 212, 158, "1"));
			TemplateModel.TemplatePage.TextElement textElement = new TemplateModel.TemplatePage.TextElement(222,383,708, 178, 3, 0f);
			// Three-line text whose third line is padded with leading spaces inside the string
			// itself.
			textElement.textStyle = new TemplateModel.TextStyle("A GIRL SHOULD BE TWO THINGS:\nCLASSY AND FABULOUS\n                               —COCO CHANEL", 0, null, 0, "#EB4EC9", "#00000000", 59);
			page.elements.add(textElement);
			TemplateModel.TemplatePage.TextElement textElement2 = new TemplateModel.TemplatePage.TextElement(1168,1961,258, 106, 2, 0f);
			textElement2.textStyle = new TemplateModel.TextStyle("The camera’s\nThe world", 1, null, 0, "#EB4EC9", "#00000000", 46);
			page.elements.add(textElement2);

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
			list.add(model);
		}

		{
            model = createPoster("COLLAGE_POSTER_4_"+(list.size()+1), "4张拼图."+(list.size()+1));
            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 4, 1);

            // Large circle: a slot of 1447 by 1449 at (521, 635) with an oval of the same
            // rectangle. It ends near (1968, 2084), crossing the right edge.
            TemplateModel.TemplatePage.PageElement shape = new TemplateModel.TemplatePage.PhotoSlot(521, 635, 1447, 1449);
            shape.path = (new PathModel())
                    .oval(521, 635, 1447, 1449);
            page.elements.add(shape);
            // Plain slot starting at x = -61, partly off the left edge, between the two left-hand
            // circles.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(-61, 256, 693, 689));
            TemplateModel.TemplatePage.PageElement shape2 = new TemplateModel.TemplatePage.PhotoSlot(-104, 1387, 834, 834);
            shape2.path = (new PathModel())
                    .oval(-104, 1387, 834, 834);
            page.elements.add(shape2);

            // The slot box is 804 by 820 at (996, 0), but its oval rectangle is a 967 square at
            // (998, -150). The circle therefore reaches from y = -150 to 817 and x = 998 to 1965,
            // beyond the box at the top and right.
            TemplateModel.TemplatePage.PageElement shape3 = new TemplateModel.TemplatePage.PhotoSlot(996, 0, 804, 820);
            shape3.path = (new PathModel())
                    .oval(998, -150, 967, 967);
            page.elements.add(shape3);

            // Full-canvas image added after all four slots.
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.getWidth(), model.getHeight(), "1"));

			TemplateModel.TemplatePage.TextElement textElement = new TemplateModel.TemplatePage.DateElement(1330,2243,400, 100);
			textElement.lines = 1;
			textElement.textStyle = new TemplateModel.TextStyle("", 2, null, 0, "#9ec23c", "#00000000", 80);
			page.elements.add(textElement);

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
			list.add(model);
		}

		{
            model = createPoster("COLLAGE_POSTER_4_"+(list.size()+1), "4张拼图."+(list.size()+1));
            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 4, 1);
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(121, 433, 762, 1108));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(914, 433, 764, 764));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(121, 1570, 762, 762));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(914, 1225, 764, 1108));
            // Thin 1417 by 28 image just above the slots, which start at y = 433, and below the
            // title text.
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(121, 380, 1417, 28, "1"));
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(1000, 60, 229, 294, "2"));
			TemplateModel.TemplatePage.TextElement textElement = new TemplateModel.TemplatePage.TextElement(121,160,888, 208, 1, 0f);
			textElement.textStyle = new TemplateModel.TextStyle("简约·时光", 0, null, 0, "#77c176", "#00000000", 200);
			page.elements.add(textElement);

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
			list.add(model);
		}

		{
            model = createPoster("COLLAGE_POSTER_4_"+(list.size()+1), "4张拼图."+(list.size()+1));
            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 4, 1);
            // Four diamonds meet at (900, 1363), and each path is its four corner points. This
            // first one has its top at (900, 547), its left at (494, 947), its bottom at (900,
            // 1363) and its right at (1305, 947).
            PathModel path = new PathModel();
            path.moveTo(900,547)
                    .lineTo(494,947)
                    .lineTo(900, 1363)
                    .lineTo(1305, 947);

            TemplateModel.TemplatePage.PageElement shape = new TemplateModel.TemplatePage.PhotoSlot(494, 547, 816, 816);
            shape.path = path;
            page.elements.add(shape);

            // Left diamond: its right point (900, 1363) is also the first diamond's bottom and the
            // inner point of the other two.
            TemplateModel.TemplatePage.PageElement shape2 = new TemplateModel.TemplatePage.PhotoSlot(82, 955, 816, 816);
            shape2.path = (new PathModel())
                    .moveTo(82,1363)
                    .lineTo(486,1768)
                    .lineTo(900, 1363)
                    .lineTo(486, 955);
            page.elements.add(shape2);
            // Right diamond, with its left point at the shared (900, 1363), reaching x = 1720.
            TemplateModel.TemplatePage.PageElement shape3 = new TemplateModel.TemplatePage.PhotoSlot(900, 960, 816, 816);
            shape3.path = (new PathModel())
                    .moveTo(900,1363)
                    .lineTo(1316,1768)
                    .lineTo(1720, 1363)
                    .lineTo(1316, 960);
            page.elements.add(shape3);
            // Bottom diamond, with its top at (900, 1363) and its bottom at (900, 2186).
            TemplateModel.TemplatePage.PageElement shape4 = new TemplateModel.TemplatePage.PhotoSlot(494, 1363, 816, 816);
            shape4.path = (new PathModel())
                    .moveTo(494,1777)
                    .lineTo(900,2186)
                    .lineTo(1316, 1777)
                    .lineTo(900, 1363);
            page.elements.add(shape4);

            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.getWidth(), model.getHeight(), "1"));
			TemplateModel.TemplatePage.TextElement textElement = new TemplateModel.TemplatePage.TextElement(610,372,590, 58, 1, 0f);
			textElement.textStyle = new TemplateModel.TextStyle("简而不失其华，约而不显其涩。", 1, null, 0, "#ffa495", "#00000000", 50);
			page.elements.add(textElement);
			TemplateModel.TemplatePage.DateElement textElement2 = new TemplateModel.TemplatePage.DateElement(753,2281,300, 44);
			textElement2.lines = 1;
			textElement2.textStyle = new TemplateModel.TextStyle("", 1, null, 0, "#ffa495", "#00000000", 44);
			page.elements.add(textElement2);

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
			list.add(model);
		}

		{
            model = createPoster("COLLAGE_POSTER_4_"+(list.size()+1), "4张拼图."+(list.size()+1));
            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 4, 1);

            // Two-by-two slots of 886 by 702, with a 28-unit gap between the columns (886 to 914);
            // they reach from edge to edge across the full width.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0, 499, 886, 702));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(914, 499, 886, 702));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0, 1445, 886, 702));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(914, 1445, 886, 702));

			TemplateModel.TemplatePage.TextElement textElement = new TemplateModel.TemplatePage.TextElement(510,383,788, 60, 1, 0f);
			textElement.textStyle = new TemplateModel.TextStyle("在最美的年纪，有你有我有大家", 1, null, 0, "#cd7f7f", "#00000000", 60);
			page.elements.add(textElement);

            // Two-unit line, 788 wide, at y = 456. It sits under the title, which spans 383 to
            // 443, and shares the title's x = 510 and width.
            page.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(510, 456, 788, 2, "#edc6b5"));

			// Four one-line captions of the same size and style, one under each slot. The top
			// slots end at 499 + 702 = 1201 with captions at 1258; the bottom slots end at 2147
			// with captions at 2190.
			TemplateModel.TemplatePage.TextElement textElement1 = new TemplateModel.TemplatePage.TextElement(74,1258,780, 68, 1, 0f);
			textElement1.textStyle = new TemplateModel.TextStyle("“享受快乐的时间”", 1, null, 0, "#333333", "#00000000", 68);
			page.elements.add(textElement1);

			TemplateModel.TemplatePage.TextElement textElement2 = new TemplateModel.TemplatePage.TextElement(969,1258,780, 68, 1, 0f);
			textElement2.textStyle = new TemplateModel.TextStyle("“欢声笑语永远相伴”", 1, null, 0, "#333333", "#00000000", 68);
			page.elements.add(textElement2);

			TemplateModel.TemplatePage.TextElement textElement3 = new TemplateModel.TemplatePage.TextElement(74,2190,780, 68, 1, 0f);
			textElement3.textStyle = new TemplateModel.TextStyle("“高兴的事要一起分享”", 1, null, 0, "#333333", "#00000000", 68);
			page.elements.add(textElement3);

			TemplateModel.TemplatePage.TextElement textElement4 = new TemplateModel.TemplatePage.TextElement(969,2190,780, 68, 1, 0f);
			textElement4.textStyle = new TemplateModel.TextStyle("“留住这最美的瞬间”", 1, null, 0, "#333333", "#00000000", 68);
			page.elements.add(textElement4);

            // Three small images keyed "1" to "3": two in the top band above the title and one in
            // the bottom-right corner.
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(520,100,579, 229, "1"));
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(1500,2280,264, 110, "2"));
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(1400,100,279, 252, "3"));


            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
			list.add(model);
		}

		return list;
	}

    /**
     * 5张照片的默认拼图模板
     */
    public static List<TemplateModel> getFivePhotoTemplates() {
        // Returns four five-photo grids built from literal coordinates.
        List<TemplateModel> list = new ArrayList<>();

        TemplateModel model = null;
        TemplateModel.TemplatePage page;

        int pos;

        // 1
        {
            pos = list.size() + 1;
            String id = "TEMPLATE_ID_COLLAGE_DEFAULT_5_" + pos;

            model = createTemplate(id, "5张拼图");

            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 5, 1);
            // Two tall top cells 882 wide, then three bottom cells 582, 586 and 584 wide, the same
            // bottom split as the third four-photo grid.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 12, 882, 1460));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(906, 12, 882, 1460));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 1484, 582, 904));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(606, 1484, 586, 904));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1204, 1484, 584, 904));

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            pos = list.size() + 1;
            String id = "TEMPLATE_ID_COLLAGE_DEFAULT_5_" + pos;

            model = createTemplate(id, "5张拼图");

            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 5, 1);
            // Wide left column of 966 by 2376, then four right cells starting at 12, 608, 1202 and
            // 1804, with heights 582, 582, 590 and 584. The last one ends at 2388.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 12, 966, 2376));

            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(990, 12, 798, 582));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(990, 608, 798, 582));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(990, 1202, 798, 590));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(990, 1804, 798, 584));

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            pos = list.size() + 1;
            String id = "TEMPLATE_ID_COLLAGE_DEFAULT_5_" + pos;

            model = createTemplate(id, "5张拼图");

            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 5, 1);
            // Left column split 1620 and 746. The right column of three cells is repeated
            // unchanged in the next layout, which differs only in splitting the left column 1264
            // and 1100.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 12, 1142, 1620));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 1642, 1142, 746));

            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1166, 12, 622, 800));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1166, 824, 622, 806));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1166, 1642, 622, 746));

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            pos = list.size() + 1;
            String id = "TEMPLATE_ID_COLLAGE_DEFAULT_5_" + pos;

            model = createTemplate(id, "5张拼图");

            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 5, 1);
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 12, 1142, 1264));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 1288, 1142, 1100));

            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1166, 12, 622, 800));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1166, 824, 622, 806));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1166, 1642, 622, 746));

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        return list;
    }

	/**
	 * Returns five five-photo posters, two of which use quadrilateral or notched PathModel
	 * outlines.
	 */
	public static List<TemplateModel> getFivePhotoPosters() {
		List<TemplateModel> list = new ArrayList<>();

		TemplateModel model;
		TemplateModel.TemplatePage page;

		{
            model = createPoster("COLLAGE_POSTER_5_"+(list.size()+1), "5张拼图."+(list.size()+1));
            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 5, 1);
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(76, 1064, 1160, 1226));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1264, 113, 476, 596));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1263, 736, 478, 617));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1264, 1382, 476, 906));
            // Tilted quadrilateral. The slot box spans 726 to 1295 by 424 to 1079, and the outline
            // has corners at (1198, 1079), (1295, 504), (824, 424) and (727, 1001), one on each
            // edge of the box.
            TemplateModel.TemplatePage.PageElement shape = new TemplateModel.TemplatePage.PhotoSlot(726, 424, 569, 655);
            shape.path = (new PathModel())
                    .moveTo(1198, 1079)
                    .lineTo(1295, 504)
                    .lineTo(824, 424)
                    .lineTo(727, 1001);
            page.elements.add(shape);

            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.getWidth(), model.getHeight(), "1"));

            // Three-line text box of 770 by 176 at the top, left of the right-hand slot column.
            TemplateModel.TemplatePage.TextElement textElement = new TemplateModel.TemplatePage.TextElement(455,132,770, 176, 3, 0f);
			textElement.textStyle = new TemplateModel.TextStyle("一个人静静地，静静地婉约在一篇花香里，于一份虔诚的时光里，精心准备着这一场与你的相遇。", 0, null, 0, "#333333", "#00000000", 40);
			page.elements.add(textElement);

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
			list.add(model);
		}

		{
            model = createPoster("COLLAGE_POSTER_5_"+(list.size()+1), "5张拼图."+(list.size()+1));
            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 5, 1);

            // Five slots of varied size, followed by a full-canvas image added after them.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(80, 140, 720, 610));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1000, 50, 700, 700));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(540, 784, 1232, 870));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(200, 1750, 570, 560));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(900, 1690, 730, 670));

            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.getWidth(), model.getHeight(), "1"));
			// Narrow text box whose width equals its style's size argument, 38, at a height of
			// 262. The next box pairs width 128 with size 128, and the third pairs 38 with 38.
			TemplateModel.TemplatePage.TextElement textElement = new TemplateModel.TemplatePage.TextElement(127,915,38, 262, 7, 0f);
			textElement.textStyle = new TemplateModel.TextStyle("苦涩自知", 0, null, 0, "#000100", "#00000000", 38);
			page.elements.add(textElement);
			TemplateModel.TemplatePage.TextElement textElement2 = new TemplateModel.TemplatePage.TextElement(215,1090,128, 260, 2, 0f);
			textElement2.textStyle = new TemplateModel.TextStyle("想念", 0, null, 0, "#000100", "#00000000", 128);
			page.elements.add(textElement2);
			TemplateModel.TemplatePage.TextElement textElement3 = new TemplateModel.TemplatePage.TextElement(382,1072,38, 400, 11, 0f);
			textElement3.textStyle = new TemplateModel.TextStyle("思念是人生的一杯苦茶。", 0, null, 0, "#000100", "#00000000", 38);
			page.elements.add(textElement3);

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
			list.add(model);
		}

		{
            model = createPoster("COLLAGE_POSTER_5_"+(list.size()+1), "5张拼图."+(list.size()+1));
            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 5, 1);
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0,0,model.getWidth(), model.getHeight(), "1"));
            // Two columns at x = 109 and 962 or 963, with rows at y = 466, 1076 and 1687. Only
            // five of the six cells get a slot; the bottom-right cell holds the two-line text
            // added last.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(109, 466, 728, 420));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(962, 466, 728, 420));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(109, 1076, 728, 420));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(963, 1076, 728, 420));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(109, 1687, 728, 420));
			// Captions sit 15 units below each slot. The top row ends at 466 + 420 = 886 with
			// captions from 901, the middle row ends at 1496 with captions at 1511, and the bottom
			// row ends at 2107 with its caption at 2122.
			TemplateModel.TemplatePage.TextElement textElement = new TemplateModel.TemplatePage.TextElement(173,901,600, 70, 1, 0f);
			textElement.textStyle = new TemplateModel.TextStyle("NICE DAY!", 1, null, 0, "#cea897", "#00000000", 58);
			page.elements.add(textElement);
			TemplateModel.TemplatePage.TextElement textElement2 = new TemplateModel.TemplatePage.TextElement(1027,901,600, 83, 1, 0f);
			textElement2.textStyle = new TemplateModel.TextStyle("美食美心情", 1, null, 0, "#cea897", "#00000000", 58);
			page.elements.add(textElement2);
			TemplateModel.TemplatePage.TextElement textElement3 = new TemplateModel.TemplatePage.TextElement(173,1511,600, 83, 1, 0f);
			textElement3.textStyle = new TemplateModel.TextStyle("甜到心软", 1, null, 0, "#cea897", "#00000000", 58);
			page.elements.add(textElement3);
			TemplateModel.TemplatePage.TextElement textElement4 = new TemplateModel.TemplatePage.TextElement(1027,1511,600, 83, 1, 0f);
			textElement4.textStyle = new TemplateModel.TextStyle("美丽好滋味", 1, null, 0, "#cea897", "#00000000", 58);
			page.elements.add(textElement4);
			TemplateModel.TemplatePage.TextElement textElement5 = new TemplateModel.TemplatePage.TextElement(173,2122,600, 83, 1, 0f);
			textElement5.textStyle = new TemplateModel.TextStyle("你的芭比娃娃呢！", 1, null, 0, "#cea897", "#00000000", 58);
			page.elements.add(textElement5);
			// Two-line text in the empty bottom-right cell, at (933, 1831).
			TemplateModel.TemplatePage.TextElement textElement6 = new TemplateModel.TemplatePage.TextElement(933,1831,782, 120, 2, 0f);
			textElement6.textStyle = new TemplateModel.TextStyle("周末就要吃吃吃，啦上几个好友，相遇美食，浅谈人生，续聊梦想~", 0, null, 0, "#cea897", "#00000000", 58);
			page.elements.add(textElement6);

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
			list.add(model);
		}

		{
            model = createPoster("COLLAGE_POSTER_5_"+(list.size()+1), "5张拼图."+(list.size()+1));
            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 5, 1);

            // The full-canvas image is added first here, then three plain slots and two outlined
            // ones.
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.getWidth(), model.getHeight(), "1"));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(86, 137, 632, 614));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(849, 860, 612, 562));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1100, 1606, 610, 606));

            // Eleven-point outline inside the box 86 to 887 by 819 to 1519. It is a rectangle with
            // a strip cut from its right side (x = 835 to 887, between y = 846 and 1484) and a
            // triangular notch rising from the bottom edge to (244, 1482) between x = 238 and 448.
            TemplateModel.TemplatePage.PageElement shape = new TemplateModel.TemplatePage.PhotoSlot(86, 819, 801, 700);
            PathModel path = new PathModel();
            path.moveTo(238, 1519)
                    .lineTo(244, 1482)
                    .lineTo(448, 1519)
                    .lineTo(887, 1519)
                    .lineTo(887, 1484)
                    .lineTo(835, 1484)
                    .lineTo(835, 846)
                    .lineTo(887, 846)
                    .lineTo(887, 819)
                    .lineTo(86, 819)
                    .lineTo(86, 1519);
            shape.path = path;
            page.elements.add(shape);

            // Tilted quadrilateral with corners at (137, 2184), (920, 2320), (1039, 1632) and
            // (255, 1497), spanning its 902 by 823 box from 137 to 1039 and 1497 to 2320.
            TemplateModel.TemplatePage.PageElement shape2 = new TemplateModel.TemplatePage.PhotoSlot(137, 1497, 902, 823);
            shape2.path =(new PathModel())
                        .moveTo(137, 2184)
                        .lineTo(920, 2320)
                        .lineTo(1039, 1632)
                        .lineTo(255, 1497);
            page.elements.add(shape2);

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
			list.add(model);
		}

		{
            model = createPoster("COLLAGE_POSTER_5_"+(list.size()+1), "5张拼图."+(list.size()+1));
            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 5, 1);

            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.getWidth(), model.getHeight(), "1"));

            // Two-by-two slots of 828 by 490, with a 19-unit gap between columns (891 to 910) and
            // an 18-unit gap between rows (909 to 927). The fifth slot below is centred: 473 + 854
            // / 2 = 900.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(63, 419, 828, 490));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(910, 419, 828, 490));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(63, 927, 828, 490));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(910, 927, 828, 490));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(473, 1516, 854, 698));

			// Two-line text beside the fifth slot: the slot ends at 1327 and this box starts at
			// 1352.
			TemplateModel.TemplatePage.TextElement textElement = new TemplateModel.TemplatePage.TextElement(1352,1900, 400, 100, 2, 0f);
			textElement.textStyle = new TemplateModel.TextStyle("生活，\n应该有诗，更有远方。", 0, null, 0, "#616161", "#00000000", 50);
			page.elements.add(textElement);

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
			list.add(model);
		}

		return list;
	}

    /**
     * 6张照片的默认拼图模板
     */
    public static List<TemplateModel> getSixPhotoTemplates() {
        // Returns three six-photo grids: a two-by-three grid from the margin formula and two mixes
        // of tall and short cells.
        List<TemplateModel> list = new ArrayList<>();

        TemplateModel model = null;
        TemplateModel.TemplatePage page;

        int pos;

        int offset = 12;
        // 1
        {
            pos = list.size() + 1;
            String id = "TEMPLATE_ID_COLLAGE_DEFAULT_6_" + pos;

            model = createTemplate(id, "6张拼图");

            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 6, 1);
            // Cell size from integer division: (1800 - 36) / 2 = 882 wide and (2400 - 48) / 3 =
            // 784 tall. With other margins the quotients would truncate; a margin of 13 gives 2348
            // / 3 = 782.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(offset, offset, (CANVAS_WIDTH - 3 * offset)/2, (CANVAS_HEIGHT - 4*offset)/3));
            // The second row starts at y = 24 + 784 = 808.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(offset, offset*2+ (CANVAS_HEIGHT - 4 * offset)/3, (CANVAS_WIDTH - 3 * offset)/2, (CANVAS_HEIGHT - 4*offset)/3));
            // Third row: 2 * 2352 / 3 is evaluated left to right as 4704 / 3 = 1568, plus 36 gives
            // 1604, and the row ends at 2388.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(offset, offset*3+2 * (CANVAS_HEIGHT - 4 * offset)/3, (CANVAS_WIDTH - 3 * offset)/2, (CANVAS_HEIGHT - 4*offset)/3));

            // Right column x = (1800 + 12) / 2 = 906. This equals 12 + 882 + 12, so the right
            // column also ends with a 12-unit margin at 1788.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot((CANVAS_WIDTH + offset)/2, offset, (CANVAS_WIDTH - 3 * offset)/2, (CANVAS_HEIGHT - 4*offset)/3));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot((CANVAS_WIDTH + offset)/2, offset*2+ (CANVAS_HEIGHT - 4 * offset)/3, (CANVAS_WIDTH - 3 * offset)/2, (CANVAS_HEIGHT - 4*offset)/3));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot((CANVAS_WIDTH + offset)/2, offset*3+2 * (CANVAS_HEIGHT - 4 * offset)/3, (CANVAS_WIDTH - 3 * offset)/2, (CANVAS_HEIGHT - 4*offset)/3));

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            pos = list.size() + 1;
            String id = "TEMPLATE_ID_COLLAGE_DEFAULT_6_" + pos;

            model = createTemplate(id, "6张拼图");

            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 6, 1);
            // Two tall left cells of 1182 beside four right cells of 585 at y = 12, 609, 1206 and
            // 1803. These are the same heights the seven-photo formula computes.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 12, 882, 1182));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 1206, 882, 1182));

            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(906, 12, 882, 585));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(906, 609, 882, 585));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(906, 1206, 882, 585));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(906, 1803, 882, 585));

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            pos = list.size() + 1;
            String id = "TEMPLATE_ID_COLLAGE_DEFAULT_6_" + pos;

            model = createTemplate(id, "6张拼图");

            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 6, 1);
            // Mirror of the previous layout: the tall cells move to top-left and bottom-right, and
            // each column combines one 1182 cell with two 585 cells.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 12, 882, 1182));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 1206, 882, 585));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 1803, 882, 585));

            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(906, 12, 882, 585));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(906, 609, 882, 585));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(906, 1206, 882, 1182));

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        return list;
    }

	/**
	 * Returns five six-photo posters.
	 */
	public static List<TemplateModel> getSixPhotoPosters() {
		List<TemplateModel> list = new ArrayList<>();

		TemplateModel model;
		TemplateModel.TemplatePage page;

		{
            model = createPoster("COLLAGE_POSTER_6_"+(list.size()+1), "6张拼图."+(list.size()+1));
            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 6, 1);

            // Five plain slots listed in no positional order, then the outlined sixth slot, with a
            // full-canvas image last in the list.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1100, 1605, 608, 607));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(87, 819, 800, 700));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(848, 859, 613, 564));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(87, 137, 633, 615));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1217, 54, 583, 583));

            // Same box as the second outlined slot of the fourth five-photo poster, with nearly
            // the same corners listed in the opposite direction, starting from (255, 1497).
            TemplateModel.TemplatePage.PageElement shape = new TemplateModel.TemplatePage.PhotoSlot(137, 1497, 902, 823);
            shape.path = (new PathModel())
                    .moveTo(255, 1497)
                    .lineTo(1040, 1631)
                    .lineTo(922, 2321)
                    .lineTo(137, 2186);
            page.elements.add(shape);

            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.getWidth(), model.getHeight(), "1"));

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
			list.add(model);
		}

		{
            model = createPoster("COLLAGE_POSTER_6_"+(list.size()+1), "6张拼图."+(list.size()+1));
            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 6, 1);

            // Six 900 by 800 cells in two columns and three rows that tile the 1800 by 2400 canvas
            // without gaps.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0, 0, 900, 800));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(900, 0, 900, 800));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0, 800, 900, 800));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(900, 800, 900, 800));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0, 1600, 900, 800));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(900, 1600, 900, 800));

            // A 1087 by 432 image across the middle of the grid. The address at (735, 808) and the
            // date at (1110, 824) fall inside its range of 435 to 1522 across and 558 to 990 down.
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(435,558,1087, 432, "1"));
			TemplateModel.TemplatePage.AddressSpec address = new TemplateModel.TemplatePage.AddressSpec(735,808,320, 84);
			address.lines = 1;
			address.picIndex = 0;
			address.textStyle = new TemplateModel.TextStyle("", 0, null, 0, "#333333", "#00000000", 80);
			page.elements.add(address);
			TemplateModel.TemplatePage.DateElement date = new TemplateModel.TemplatePage.DateElement(1110,824,300, 70);
			date.lines = 1;
			date.textStyle = new TemplateModel.TextStyle("", 0, null, 0, "#333333", "#00000000", 70);
			page.elements.add(date);

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
			list.add(model);
		}

		{
            model = createPoster("COLLAGE_POSTER_6_"+(list.size()+1), "6张拼图."+(list.size()+1));
            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 6, 1);

            // Four 542 squares in two rows, then two 645 by 415 slots at the top, which are added
            // last.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(264, 1087, 542, 542));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1053, 1087, 542, 542));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(266, 1726, 542, 542));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1052, 1725, 542, 542));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(184, 162, 645, 415));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1035, 163, 645, 415));
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0,0,model.getWidth(), model.getHeight(), "1"));

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
			list.add(model);
		}

		{
            model = createPoster("COLLAGE_POSTER_6_"+(list.size()+1), "6张拼图."+(list.size()+1));
            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 6, 1);


            // Six slots in two staggered columns, three on the left and three on the right, all
            // added before the full-canvas image.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(82, 177, 702, 540));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(141, 814, 700, 538));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(205, 1475, 549, 704));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(934, 482, 704, 546));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(862, 1757, 704, 544));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(925, 1124, 699, 544));

            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0,0,model.getWidth(), model.getHeight(), "1"));

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
			list.add(model);
		}

		{
            model = createPoster("COLLAGE_POSTER_6_"+(list.size()+1), "6张拼图."+(list.size()+1));
            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 6, 1);


            // Five equal 570 by 524 slots spread over the page, followed by a sixth slot of the
            // same box size with an outline.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(617, 938, 570, 524));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1128, 1356, 570, 524));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(158, 1490, 570, 524));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(699, 1837, 570, 524));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(245, 184, 570, 524));

            TemplateModel.TemplatePage.PageElement shape3 = new TemplateModel.TemplatePage.PhotoSlot(1081, 546, 570, 524);
            PathModel path3 = new PathModel();
            // Five-point outline inside the box 1081 to 1651 by 546 to 1070. It has a straight
            // top, sides that meet in a point at (1375, 1064), and x values of 1078 and 1654 just
            // outside the box.
            path3.moveTo(1081,546)
                    .lineTo(1078,900)
                    .lineTo(1375,1064)
                    .lineTo(1654, 900)
                    .lineTo(1654, 546);
            shape3.path = path3;

            page.elements.add(shape3);

            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0,0,model.getWidth(), model.getHeight(), "1"));
			// One-line date in the bottom-right corner, stored through a TextElement variable.
			TemplateModel.TemplatePage.TextElement textElement = new TemplateModel.TemplatePage.DateElement(1400,2240,310, 70);
			textElement.lines = 1;
			textElement.textStyle = new TemplateModel.TextStyle("", 2, null, 0, "#cea897", "#00000000", 40);
			page.elements.add(textElement);

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
			list.add(model);
		}

		return list;
	}

    /**
     * 7张照片的默认拼图模板
     */
    public static List<TemplateModel> getSevenPhotoTemplates() {
        // Returns three seven-photo grids: one built from the margin formulas and two from
        // literals.
        List<TemplateModel> list = new ArrayList<>();

        TemplateModel model = null;
        TemplateModel.TemplatePage page;

        int pos;

        int offset = 12;
        // 1
        {
            pos = list.size() + 1;
            String id = "TEMPLATE_ID_COLLAGE_DEFAULT_7_" + pos;

            model = createTemplate(id, "7张拼图");

            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 7, 1);
            // The left column repeats the six-photo formula: three cells of 882 by 784 at y = 12,
            // 808 and 1604.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(offset, offset, (CANVAS_WIDTH - 3 * offset)/2, (CANVAS_HEIGHT - 4*offset)/3));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(offset, offset*2+ (CANVAS_HEIGHT - 4 * offset)/3, (CANVAS_WIDTH - 3 * offset)/2, (CANVAS_HEIGHT - 4*offset)/3));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(offset, offset*3+2 * (CANVAS_HEIGHT - 4 * offset)/3, (CANVAS_WIDTH - 3 * offset)/2, (CANVAS_HEIGHT - 4*offset)/3));

            // The right column uses four rows instead: (2400 - 60) / 4 = 585, at x = 906.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot((CANVAS_WIDTH + offset)/2, offset, (CANVAS_WIDTH - 3 * offset)/2, (CANVAS_HEIGHT - 5*offset)/4));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot((CANVAS_WIDTH + offset)/2, offset*2+ (CANVAS_HEIGHT - 5 * offset)/4, (CANVAS_WIDTH - 3 * offset)/2, (CANVAS_HEIGHT - 5*offset)/4));
            // Here the row height is bracketed before doubling: ((2400 - 60) / 4) * 2 = 1170, plus
            // 36 gives 1206. The next line gives 48 + 1755 = 1803, and that cell ends at 2388.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot((CANVAS_WIDTH + offset)/2, offset*3+((CANVAS_HEIGHT - 5 * offset)/4)*2, (CANVAS_WIDTH - 3 * offset)/2, (CANVAS_HEIGHT - 5*offset)/4));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot((CANVAS_WIDTH + offset)/2, offset*4+((CANVAS_HEIGHT - 5 * offset)/4)*3, (CANVAS_WIDTH - 3 * offset)/2, (CANVAS_HEIGHT - 5*offset)/4));

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            pos = list.size() + 1;
            String id = "TEMPLATE_ID_COLLAGE_DEFAULT_7_" + pos;

            model = createTemplate(id, "7张拼图");

            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 7, 1);
            // Full-width top slot ending at 1080, then two rows of three 584 by 642 cells at y =
            // 1092 and 1746: 584 * 3 + 12 * 4 = 1800.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 12, 1776, 1068));

            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 1092, 584, 642));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(608, 1092, 584, 642));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1204, 1092, 584, 642));

            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 1746, 584, 642));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(608, 1746, 584, 642));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1204, 1746, 584, 642));

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            pos = list.size() + 1;
            String id = "TEMPLATE_ID_COLLAGE_DEFAULT_7_" + pos;

            model = createTemplate(id, "7张拼图");

            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 7, 1);


            // The upper area is split into a wide left column (1180) and a narrow right column
            // (584), each with two rows ending at 890 and 1734. The same bottom row of three as in
            // the previous layout follows.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 12, 1180, 878));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 902, 1180, 832));

            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1204, 12, 584, 878));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1204, 902, 584, 832));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 1746, 584, 642));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(608, 1746, 584, 642));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1204, 1746, 584, 642));

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        return list;
    }

	/**
	 * Returns five seven-photo posters.
	 */
	public static List<TemplateModel> getSevenPhotoPosters() {
		List<TemplateModel> list = new ArrayList<>();

		TemplateModel model;
		TemplateModel.TemplatePage page;

		{
            model = createPoster("COLLAGE_POSTER_7_"+(list.size()+1), "7张拼图."+(list.size()+1));
            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 7, 1);
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(23, 86, 856, 778));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(900, 86, 710, 380));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(901, 484, 710, 380));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1100, 1267, 678, 541));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(24, 1829, 1030, 540));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1100, 1829, 678, 540));

            // Tilted quadrilateral with corners at (111, 1686), (920, 1791), (970, 1256) and (160,
            // 1152), within the box 111 to 970 by 1152 to 1792.
            TemplateModel.TemplatePage.PageElement shape = new TemplateModel.TemplatePage.PhotoSlot(111, 1152, 859, 640);
            PathModel path = new PathModel();
            path.moveTo(111, 1686)
                    .lineTo(920, 1791)
                    .lineTo(970, 1256)
                    .lineTo(160, 1152);
            shape.path = path;

            page.elements.add(shape);

            // Wide 789 by 191 image between the top slots, which end at 864, and the outlined
            // slot, which starts at 1152.
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(400, 900, 789, 191, "1"));


            // This date and the address below share x = 1500, a size of 310 by 70, angle 90 and
            // picIndex 0. They differ only in y (206 and 520).
            TemplateModel.TemplatePage.DateElement date = new TemplateModel.TemplatePage.DateElement(1500, 206, 310, 70);
            date.angle = 90f;
            date.lines = 1;
            date.picIndex = 0;
            date.textStyle = new TemplateModel.TextStyle("", 0, null, 0, "#333333", "#00000000", 40);
            page.elements.add(date);

            TemplateModel.TemplatePage.AddressSpec address = new TemplateModel.TemplatePage.AddressSpec(1500, 520, 310, 70);
            address.lines = 1;
            address.picIndex = 0;
            address.angle = 90f;
            address.textStyle = new TemplateModel.TextStyle("", 0, null, 0, "#333333", "#00000000", 40);
            page.elements.add(address);

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
			list.add(model);
		}

		{
            model = createPoster("COLLAGE_POSTER_7_"+(list.size()+1), "7张拼图."+(list.size()+1));
            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 7, 1);

            // The first element is a colour block covering the whole canvas, sized from getWidth
            // and getHeight. Every other element follows it in the list.
            page.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(0, 0, model.getWidth(), model.getHeight(), "#f5f8e5"));

            page.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(724, 2094, 140, 140, "#E2EFAD"));

            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(248, 145, 764, 418));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1036, 145, 764, 418));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(248, 586, 764, 418));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1036, 586, 764, 418));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(55, 1026, 706, 417));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(55, 1466, 706, 417));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(785, 1026, 956, 1137));

            // Second 140-unit colour block, in the same colour as the one at (724, 2094), placed
            // at the top-left near the first slot.
            page.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(198, 92, 140, 140, "#E2EFAD"));

            page.elements.add(new TemplateModel.TemplatePage.ImageElement(74, 274, 217, 223, "1"));
			TemplateModel.TemplatePage.TextElement textElement = new TemplateModel.TemplatePage.TextElement(54,2006,508, 158, 3, 0f);
			textElement.textStyle = new TemplateModel.TextStyle("Disappear a memory.\nAnd leaving is unforgettable memories.", 0, null, 0, "#333333", "#00000000", 40);
			page.elements.add(textElement);
			TemplateModel.TemplatePage.DateElement date = new TemplateModel.TemplatePage.DateElement(1442, 2260, 300, 62);
			date.lines = 1;
			// picIndex is 6 here, while the other dates in this class use -1, 0 or 1; this page
			// has seven PhotoSlots.
			date.picIndex = 6;
			date.textStyle = new TemplateModel.TextStyle("", 2, null, 0, "#333333", "#00000000", 60);
			page.elements.add(date);

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
			list.add(model);
		}

		{
            model = createPoster("COLLAGE_POSTER_7_"+(list.size()+1), "7张拼图."+(list.size()+1));
            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 7, 1);

            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.getWidth(), model.getHeight(), "1"));

            // Top row: two 408 cells and one 828 cell. Middle row: one 828 cell and two 408 cells.
            // Both rows are 488 tall. The bottom slot is centred: 472 + 854 / 2 = 899.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(62, 419, 408, 488));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(480, 419, 408, 488));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(908, 419, 828, 488));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(62, 927, 828, 488));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(909, 927, 408, 488));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1327, 927, 409, 488));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(472, 1514, 854, 697));

			TemplateModel.TemplatePage.TextElement textElement = new TemplateModel.TemplatePage.TextElement(1348,1900, 400, 100, 2, 0f);
			textElement.textStyle = new TemplateModel.TextStyle("生活，\n应该有诗，更有远方。", 0, null, 0, "#333333", "#00000000", 40);
			page.elements.add(textElement);

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
			list.add(model);
		}

		{
            model = createPoster("COLLAGE_POSTER_7_"+(list.size()+1), "7张拼图."+(list.size()+1));
            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 7, 1);

            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(104, 49, 418, 461));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1264, 77, 480, 554));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1264, 652, 480, 540));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1264, 1213, 477, 555));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1264, 1788, 477, 538));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(75, 1101, 1159, 1226));
            // The same outlined quadrilateral as in the first five-photo poster, moved down by 73
            // units: corners at (1197, 1152), (1295, 576), (823, 497) and (727, 1073).
            TemplateModel.TemplatePage.PageElement shape = new TemplateModel.TemplatePage.PhotoSlot(727, 497, 568, 655);
            shape.path = (new PathModel())
                    .moveTo(1197, 1152)
                    .lineTo(1295, 576)
                    .lineTo(823, 497)
                    .lineTo(727, 1073);
            page.elements.add(shape);

            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.getWidth(), model.getHeight(), "1"));

			TemplateModel.TemplatePage.TextElement textElement = new TemplateModel.TemplatePage.TextElement(580,174,620, 160, 3, 0f);
			textElement.textStyle = new TemplateModel.TextStyle("一个人静静地，静静地婉约在一篇花香里，于一份虔诚的时光里，精心准备着这一场与你的相遇。", 0, null, 0, "#333333", "#00000000", 50);
			page.elements.add(textElement);

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
			list.add(model);
		}

		{
            model = createPoster("COLLAGE_POSTER_7_"+(list.size()+1), "7张拼图."+(list.size()+1));
            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 7, 1);

            // Full-width top slot from 0 to 830, with two 6-unit-wide white colour blocks over it
            // at x = 600 and 1405.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0, 0, 1800, 830));

            page.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(600, 0, 6, 830, "#FFFFFF"));
            page.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(1405, 0, 6, 830, "#FFFFFF"));

            // Bottom grid of six 598 by 578 cells at x = 0, 601 and 1202 and y = 1241 and 1822,
            // with 3-unit gaps. The last column and row end exactly at 1800 and 2400.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0, 1241, 598, 578));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0, 1822, 598, 578));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(601, 1241, 598, 578));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(601, 1822, 598, 578));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1202, 1241, 598, 578));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1202, 1822, 598, 578));

            page.elements.add(new TemplateModel.TemplatePage.ImageElement(565, 880, 228, 56, "1"));

			TemplateModel.TemplatePage.TextElement textElement = new TemplateModel.TemplatePage.TextElement(817,888,488, 54, 1, 0f);
			textElement.textStyle = new TemplateModel.TextStyle("愿每一天 都陪伴你", 0, null, 0, "#ad9792", "#00000000", 50);
			page.elements.add(textElement);

			// Three-line text of 600 by 166 at (600, 998), between the top slot and the grid. Its
			// style gets lineSpacing 0.3 before it is attached.
			TemplateModel.TemplatePage.TextElement textElement2 = new TemplateModel.TemplatePage.TextElement(600,998, 600, 166, 3, 0f);
			TemplateModel.TextStyle style = new TemplateModel.TextStyle("最美的风景也许是高楼大厦，\n也许是奇花异草，在我心中永远绽放着\n如花般的你", 1, null, 0, "#453333", "#00000000", 32);
			style.lineSpacing = 0.3f;
			textElement2.textStyle = style;
			page.elements.add(textElement2);

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
			list.add(model);
		}

		return list;
	}

    /**
     * 8张照片的默认拼图模板
     */
    public static List<TemplateModel> getEightPhotoTemplates() {
        // Returns three eight-photo grids.
        List<TemplateModel> list = new ArrayList<>();

        TemplateModel model = null;
        TemplateModel.TemplatePage page;

        int pos;

        // 1
        {
            pos = list.size() + 1;
            String id = "TEMPLATE_ID_COLLAGE_DEFAULT_8_" + pos;

            model = createTemplate(id, "8张拼图");

            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 8, 1);
            // Two columns of four rows, 584 tall at y = 12, 608 and 1204. The last row is 588
            // tall, so it ends at 2388.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 12, 882, 584));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 608, 882, 584));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 1204, 882, 584));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 1800, 882, 588));

            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(906, 12, 882, 584));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(906, 608, 882, 584));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(906, 1204, 882, 584));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(906, 1800, 882, 588));

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            pos = list.size() + 1;
            String id = "TEMPLATE_ID_COLLAGE_DEFAULT_8_" + pos;

            model = createTemplate(id, "8张拼图");

            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 8, 1);
            // Three bands: three cells on top (472, 808 and 472 wide), two cells 1086 tall in the
            // middle, and three cells on the bottom starting at 1756.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 12, 472, 632));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(496, 12, 808, 632));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1316, 12, 472, 632));

            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 658, 882, 1086));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(906, 658, 882, 1086));

            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 1756, 472, 632));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(496, 1756, 808, 632));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1316, 1756, 472, 632));

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            pos = list.size() + 1;
            String id = "TEMPLATE_ID_COLLAGE_DEFAULT_8_" + pos;

            model = createTemplate(id, "8张拼图");

            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 8, 1);
            // Four rows, each split wide and narrow (1106 and 658), alternating sides from row to
            // row. The rows start at 12, 610, 1208 and 1806.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 12, 1106, 584));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1130, 12, 658, 584));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 610, 658, 584));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(682, 610, 1106, 584));

            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 1208, 1106, 584));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1130, 1208, 658, 584));

            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 1806, 658, 584));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(682, 1806, 1106, 584));

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        return list;
    }

	/**
	 * Returns five eight-photo posters.
	 */
	public static List<TemplateModel> getEightPhotoPosters() {
		List<TemplateModel> list = new ArrayList<>();

		TemplateModel model;
		TemplateModel.TemplatePage page;

		{
            model = createPoster("COLLAGE_POSTER_8_"+(list.size()+1), "2张拼图."+(list.size()+1));
            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 8, 1);

            // Image at the top-left, 386 by 542 at (75, 220). The date is placed over its lower
            // part at (87, 640).
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(75, 220, 386, 542, "1"));

            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(654, 345, 565, 448));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1235, 345, 565, 448));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(654, 824, 565, 448));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1235, 824, 565, 448));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0, 1360, 506, 420));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0, 1808, 506, 420));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(517, 1360, 506, 420));
			page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(517, 1808, 506, 420));
			// Date with picIndex -1 and a format of two placeholders joined by a dot.
			TemplateModel.TemplatePage.DateElement date = new TemplateModel.TemplatePage.DateElement(87,640, 362, 100);
			date.lines = 1;
            date.picIndex = -1;
			date.format = "%mm%.%dd%";
            TemplateModel.TextStyle style = new TemplateModel.TextStyle("", 1, null, 1, "#000000", "#00000000", 90);
            // sizeMin is 44, below the style's size argument of 90. The fourth style argument is 1
            // here, where most styles pass 0.
            style.sizeMin = 44f;
            date.textStyle = style;
            page.elements.add(date);
			TemplateModel.TemplatePage.TextElement textElement = new TemplateModel.TemplatePage.TextElement(1238,1585, 350, 70, 1, 0f);
			textElement.textStyle = new TemplateModel.TextStyle("最美的风景", 1, null, 0, "#5b4545", "#00000000", 50);
			page.elements.add(textElement);
            TemplateModel.TemplatePage.TextElement textElement2 = new TemplateModel.TemplatePage.TextElement(1100,1698,580, 106, 2, 0f);
            TemplateModel.TextStyle style1 = new TemplateModel.TextStyle("有些人会一直刻在记忆里的，即使忘记了他的声音，忘记了他的笑容...", 1, null, 0, "#453333", "#00000000", 32);
		    style1.lineSpacing = 0.3f;
            textElement2.textStyle = style1;
            page.elements.add(textElement2);

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
			list.add(model);
		}

		{
            model = createPoster("COLLAGE_POSTER_8_"+(list.size()+1), "2张拼图."+(list.size()+1));
            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 8, 1);

            page.elements.add(new TemplateModel.TemplatePage.ImageElement(620, 115, 466, 354, "1"));
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(1292, 1775, 429, 430, "2"));

            // Eight circles on a three-by-three grid at x = 84, 688 and 1293 and y = 593, 1184 and
            // 1776. Each oval uses the same 428 square as its slot, and the ninth cell holds image
            // "2" and the date.
            TemplateModel.TemplatePage.PageElement shape = new TemplateModel.TemplatePage.PhotoSlot(84, 593, 428, 428);
            shape.path = (new PathModel())
                    .oval(84, 593, 428, 428);
            page.elements.add(shape);
            TemplateModel.TemplatePage.PageElement shape2 = new TemplateModel.TemplatePage.PhotoSlot(688, 593, 428, 428);
            shape2.path = (new PathModel())
                    .oval(688, 593, 428, 428);
            page.elements.add(shape2);
            TemplateModel.TemplatePage.PageElement shape3 = new TemplateModel.TemplatePage.PhotoSlot(1293, 593, 428, 428);
            shape3.path = (new PathModel())
                    .oval(1293, 593, 428, 428);
            page.elements.add(shape3);
            TemplateModel.TemplatePage.PageElement shape4 = new TemplateModel.TemplatePage.PhotoSlot(84, 1184, 428, 428);
            shape4.path = (new PathModel())
                    .oval(84, 1184, 428, 428);
            page.elements.add(shape4);
            TemplateModel.TemplatePage.PageElement shape5 = new TemplateModel.TemplatePage.PhotoSlot(688, 1184, 428, 428);
            shape5.path = (new PathModel())
                    .oval(688, 1184, 428, 428);
            page.elements.add(shape5);
            TemplateModel.TemplatePage.PageElement shape6 = new TemplateModel.TemplatePage.PhotoSlot(1293, 1184, 428, 428);
            shape6.path = (new PathModel())
                    .oval(1293, 1184, 428, 428);
            page.elements.add(shape6);
            TemplateModel.TemplatePage.PageElement shape7 = new TemplateModel.TemplatePage.PhotoSlot(84, 1776, 428, 428);
            shape7.path = (new PathModel())
                    .oval(84, 1776, 428, 428);
            page.elements.add(shape7);
            TemplateModel.TemplatePage.PageElement shape8 = new TemplateModel.TemplatePage.PhotoSlot(688, 1776, 428, 428);
            shape8.path = (new PathModel())
                    .oval(688, 1776, 428, 428);
            page.elements.add(shape8);

            TemplateModel.TemplatePage.DateElement date = new TemplateModel.TemplatePage.DateElement(1340,1890, 320, 110);
            date.lines = 1;
            date.picIndex = -1;
            date.format = "%mm%.%dd%";
            date.textStyle = new TemplateModel.TextStyle("", 1, null, 1, "#000000", "#00000000", 100);
            page.elements.add(date);

            // Two-unit line at y = 2000, directly under the date box (1890 to 2000) and above the
            // caption at 2028. All three share x = 1340 and a width of 320.
            page.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(1340, 2000, 320, 2, "#5b4545"));

            TemplateModel.TemplatePage.TextElement textElement = new TemplateModel.TemplatePage.TextElement(1340,2028,320, 50, 1, 0f);
            textElement.textStyle = new TemplateModel.TextStyle("Health Lifestyle", 1, null, 0, "#5b4545", "#00000000", 50);
            page.elements.add(textElement);


            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
			list.add(model);
		}

		{
            model = createPoster("COLLAGE_POSTER_8_"+(list.size()+1), "2张拼图."+(list.size()+1));
            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 8, 1);

            // Full-canvas image first, then eight skewed quadrilateral slots arranged three by
            // three with the centre cell empty.
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.getWidth(), model.getHeight(), "1"));

            // Each outline here has a vertical left edge, and its top and bottom edges slope by
            // about 22 to 24 units across 553. For example, this top edge runs from (42, 85) to
            // (595, 107).
            TemplateModel.TemplatePage.PageElement shape2 = new TemplateModel.TemplatePage.PhotoSlot(42, 84, 553, 698);
            shape2.path = (new PathModel())
                    .moveTo(595, 782)
                    .lineTo(42, 758)
                    .lineTo(42, 85)
                    .lineTo(595, 107);
            page.elements.add(shape2);

            TemplateModel.TemplatePage.PageElement shape3 = new TemplateModel.TemplatePage.PhotoSlot(626, 111, 553, 698);
            shape3.path = (new PathModel())
                    .moveTo(1179, 808)
                    .lineTo(626, 784)
                    .lineTo(626, 111)
                    .lineTo(1179, 133);
            page.elements.add(shape3);

            TemplateModel.TemplatePage.PageElement shape4 = new TemplateModel.TemplatePage.PhotoSlot(1210, 134, 553, 698);
            shape4.path = (new PathModel())
                    .moveTo(1763, 832)
                    .lineTo(1210, 808)
                    .lineTo(1210, 135)
                    .lineTo(1763, 157);
            page.elements.add(shape4);

            TemplateModel.TemplatePage.PageElement shape5 = new TemplateModel.TemplatePage.PhotoSlot(42, 830, 553, 698);
            shape5.path = (new PathModel())
                    .moveTo(595, 1528)
                    .lineTo(42, 1504)
                    .lineTo(42, 831)
                    .lineTo(595, 853);
            page.elements.add(shape5);

            TemplateModel.TemplatePage.PageElement shape6 = new TemplateModel.TemplatePage.PhotoSlot(1210, 882, 553, 698);
            shape6.path = (new PathModel())
                    .moveTo(1763, 1579)
                    .lineTo(1210, 1555)
                    .lineTo(1210, 882)
                    .lineTo(1763, 904);
            page.elements.add(shape6);

            TemplateModel.TemplatePage.PageElement shape7 = new TemplateModel.TemplatePage.PhotoSlot(42, 1577, 553, 698);
            shape7.path = (new PathModel())
                    .moveTo(595, 2274)
                    .lineTo(42, 2251)
                    .lineTo(42, 1577)
                    .lineTo(595, 1600);
            page.elements.add(shape7);

            TemplateModel.TemplatePage.PageElement shape8 = new TemplateModel.TemplatePage.PhotoSlot(625, 1604, 553, 698);
            shape8.path = (new PathModel())
                    .moveTo(1178, 2302)
                    .lineTo(625, 2278)
                    .lineTo(625, 1604)
                    .lineTo(1178, 1626);
            page.elements.add(shape8);

            TemplateModel.TemplatePage.PageElement shape9 = new TemplateModel.TemplatePage.PhotoSlot(1210, 1628, 553, 698);
            shape9.path = (new PathModel())
                    .moveTo(1763, 2326)
                    .lineTo(1210, 2302)
                    .lineTo(1210, 1628)
                    .lineTo(1763, 1650);
            page.elements.add(shape9);

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
			list.add(model);
		}

		{
            model = createPoster("COLLAGE_POSTER_8_"+(list.size()+1), "2张拼图."+(list.size()+1));
            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 8, 1);

            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(76, 52, 994, 554));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0, 647, 656, 554));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(690, 1054, 992, 637));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(36, 1690, 992, 634));

            // Tilted quadrilateral with corners at (1087, 74), (1605, 183), (1490, 727) and (974,
            // 618), matching its box from 974 to 1605 and 74 to 727.
            TemplateModel.TemplatePage.PageElement shape8 = new TemplateModel.TemplatePage.PhotoSlot(974, 74, 631, 653);
            shape8.path = (new PathModel())
                    .moveTo(1087, 74)
                    .lineTo(1605, 183)
                    .lineTo(1490, 727)
                    .lineTo(974, 618);
            page.elements.add(shape8);

            // Three slots built with floats 13.9, -2.9 and -9, followed by a full-canvas image
            // added last.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(207, 1139, 494, 581, 13.9f));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1309, 565, 491, 514, -2.9f));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1147, 1721, 493, 583, -9f));

            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.getWidth(), model.getHeight(), "1"));

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
			list.add(model);
		}

		{
            model = createPoster("COLLAGE_POSTER_8_"+(list.size()+1), "2张拼图."+(list.size()+1));
            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 8, 1);

            // Eight slots in rows of two, three, one and two, framed by the colour-block lines
            // below.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(198, 159, 504, 564));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(731, 194, 804, 564));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(121, 780, 535, 400));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(687, 780, 380, 400));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1102, 780, 536, 400));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(198, 1205, 1380, 644));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(365, 1881, 610, 362));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1028, 1869, 383, 363));

            // Top frame: two stacked one-unit lines at y = 42 and 43 running from 440 to 1358, and
            // an 8-unit-tall block from 850 to 947 whose middle (898.5) falls on the lines' middle
            // (899). The bottom frame repeats this from 2356 to 2364.
            page.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(440, 42, 918, 1, "#c9c9c7"));
            page.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(440, 43, 918, 1, "#e0e0de"));
            page.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(850, 40, 97, 8, "#7b6d62"));
            // Image from y = 100 to 2292, between the top and bottom frames.
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 100, 1800, 2192, "1"));
            page.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(440, 2358, 918, 1, "#c9c9c7"));
            page.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(440, 2359, 918, 1, "#e0e0de"));
            page.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(850, 2356, 97, 8, "#7b6d62"));

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
			list.add(model);
		}

		return list;
	}

    /**
     * 9张照片的默认拼图模板
     */
    public static List<TemplateModel> getNinePhotoTemplates() {
        // Returns three nine-photo grids.
        List<TemplateModel> list = new ArrayList<>();

        TemplateModel model = null;
        TemplateModel.TemplatePage page;

        int pos;

        // 1
        {
            pos = list.size() + 1;
            String id = "TEMPLATE_ID_COLLAGE_DEFAULT_9_" + pos;

            model = createTemplate(id, "9张拼图");

            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 9, 1);
            // Same top and middle bands as the second eight-photo grid, with the bottom band split
            // into four 436 cells at x = 12, 460, 906 and 1354, starting at y = 1755.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 12, 472, 632));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(496, 12, 808, 632));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1316, 12, 472, 632));

            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 658, 882, 1086));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(906, 658, 882, 1086));

            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 1755, 436, 632));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(460, 1755, 436, 632));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(906, 1755, 436, 632));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1354, 1755, 436, 632));

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            pos = list.size() + 1;
            String id = "TEMPLATE_ID_COLLAGE_DEFAULT_9_" + pos;

            model = createTemplate(id, "9张拼图");

            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 9, 1);
            // Full-width top slot ending at 1080, then two rows of four 436 by 642 cells at y =
            // 1092 and 1746.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 12, 1776, 1068));

            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 1092, 436, 642));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(460, 1092, 436, 642));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(906, 1092, 436, 642));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1354, 1092, 436, 642));

            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 1746, 436, 642));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(460, 1746, 436, 642));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(906, 1746, 436, 642));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1354, 1746, 436, 642));

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        {
            pos = list.size() + 1;
            String id = "TEMPLATE_ID_COLLAGE_DEFAULT_9_" + pos;

            model = createTemplate(id, "9张拼图");

            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 9, 1);
            // Three-by-three grid with a wider middle column (754 against 498) and a taller middle
            // row (1010 against 670).
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 12, 498, 670));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(522, 12, 754, 670));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1290, 12, 498, 670));

            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 694, 498, 1010));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(522, 694, 754, 1010));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1290, 694, 498, 1010));

            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(12, 1716, 498, 670));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(522, 1716, 754, 670));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1290, 1716, 498, 670));

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
            list.add(model);
        }

        return list;
    }

	/**
	 * Returns five nine-photo posters.
	 */
	public static List<TemplateModel> getNinePhotoPosters() {
		List<TemplateModel> list = new ArrayList<>();

		TemplateModel model;
		TemplateModel.TemplatePage page;

		{
            model = createPoster("COLLAGE_POSTER_9_"+(list.size()+1), "9张拼图."+(list.size()+1));
            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 9, 1);

            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.getWidth(), model.getHeight(), "1"));

            // Nine 466-unit circles on a three-by-three grid, each oval using its slot's
            // rectangle. Positions vary by one or two units; for example, x is 75, 76 or 77 in the
            // left column.
            TemplateModel.TemplatePage.PageElement shape = new TemplateModel.TemplatePage.PhotoSlot(77, 386, 466, 466);
            shape.path =  (new PathModel())
                    .oval(77, 386, 466, 466);
            page.elements.add(shape);

            TemplateModel.TemplatePage.PageElement shape2 = new TemplateModel.TemplatePage.PhotoSlot(667, 387, 466, 466);
            shape2.path =  (new PathModel())
                    .oval(667, 387, 466, 466);
            page.elements.add(shape2);
            TemplateModel.TemplatePage.PageElement shape3 = new TemplateModel.TemplatePage.PhotoSlot(1258, 386, 466, 466);
            shape3.path =  (new PathModel())
                    .oval(1258, 386, 466, 466);
            page.elements.add(shape3);

            TemplateModel.TemplatePage.PageElement shape4 = new TemplateModel.TemplatePage.PhotoSlot(76, 1024, 466, 466);
            shape4.path =  (new PathModel())
                    .oval(76, 1024, 466, 466);
            page.elements.add(shape4);

            TemplateModel.TemplatePage.PageElement shape5 = new TemplateModel.TemplatePage.PhotoSlot(667, 1023, 466, 466);
            shape5.path =  (new PathModel())
                    .oval(667, 1023, 466, 466);
            page.elements.add(shape5);

            TemplateModel.TemplatePage.PageElement shape6 = new TemplateModel.TemplatePage.PhotoSlot(1258, 1024, 466, 466);
            shape6.path =  (new PathModel())
                    .oval(1258, 1024, 466, 466);
            page.elements.add(shape6);

            TemplateModel.TemplatePage.PageElement shape7 = new TemplateModel.TemplatePage.PhotoSlot(75, 1650, 466, 466);
            shape7.path =  (new PathModel())
                    .oval(75, 1650, 466, 466);
            page.elements.add(shape7);

            TemplateModel.TemplatePage.PageElement shape8 = new TemplateModel.TemplatePage.PhotoSlot(668, 1650, 466, 466);
            shape8.path =  (new PathModel())
                    .oval(668, 1650, 466, 466);
            page.elements.add(shape8);
            TemplateModel.TemplatePage.PageElement shape9 = new TemplateModel.TemplatePage.PhotoSlot(1257, 1650, 466, 466);
            shape9.path =  (new PathModel())
                    .oval(1257, 1650, 466, 466);
            page.elements.add(shape9);

            // Title of 908 by 66 at (444, 100), above the circles, which start at y = 386. The
            // caption below is 1137 wide at y = 2265.
            TemplateModel.TemplatePage.TextElement textElement = new TemplateModel.TemplatePage.TextElement(444,100,908, 66, 1, 0f);
			textElement.textStyle = new TemplateModel.TextStyle("立于阳光下，遇见另一个自己", 1, null, 0, "#333333", "#00000000", 66);
			page.elements.add(textElement);

			TemplateModel.TemplatePage.TextElement textElement2 = new TemplateModel.TemplatePage.TextElement(318,2265,1137, 58, 1, 0f);
			textElement2.textStyle = new TemplateModel.TextStyle("听从心的声音去做疯狂美好而又纯粹的事", 1, null, 0, "#5d6b73", "#00000000", 58);
			page.elements.add(textElement2);

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
			list.add(model);
		}

		{
            model = createPoster("COLLAGE_POSTER_9_"+(list.size()+1), "9张拼图."+(list.size()+1));
            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 9, 1);

            // Same frame of colour-block lines and image as the fifth eight-photo poster. The wide
            // 1380 slot there is split into two slots here (670 and 682), giving nine slots.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(201, 160, 503, 562));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(733, 194, 804, 563));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(124, 779, 536, 400));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(689, 780, 387, 399));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1104, 780, 536, 399));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(200, 1205, 670, 642));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(900, 1204, 682, 644));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(367, 1879, 610, 363));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1030, 1869, 383, 362));

            page.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(440, 42, 918, 1, "#c9c9c7"));
            page.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(440, 43, 918, 1, "#e0e0de"));
            page.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(850, 40, 97, 8, "#7b6d62"));
            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 100, 1800, 2192, "1"));
            page.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(440, 2358, 918, 1, "#c9c9c7"));
            page.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(440, 2359, 918, 1, "#e0e0de"));
            page.elements.add(new TemplateModel.TemplatePage.ColorBlockElement(850, 2356, 97, 8, "#7b6d62"));

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
			list.add(model);
		}

		{
            model = createPoster("COLLAGE_POSTER_9_"+(list.size()+1), "9张拼图."+(list.size()+1));
            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 9, 1);

            // The top band is split into three slots (0 to 594, 600 to 1379 and 1385 to 1800),
            // leaving 6-unit gaps. The rest repeats the fifth seven-photo poster, with the caption
            // at y = 890 instead of 888.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0, 0, 594, 830));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(600, 0, 779, 830));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1385, 0, 415, 830));

            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0, 1241, 598, 578));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0, 1822, 598, 578));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(601, 1241, 598, 578));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(601, 1822, 598, 578));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1202, 1241, 598, 578));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1202, 1822, 598, 578));

            page.elements.add(new TemplateModel.TemplatePage.ImageElement(565, 880, 228, 56, "1"));

			TemplateModel.TemplatePage.TextElement textElement = new TemplateModel.TemplatePage.TextElement(817,890,488, 54, 1, 0f);
			textElement.textStyle = new TemplateModel.TextStyle("愿每一天 都陪伴你", 0, null, 0, "#ad9792", "#00000000", 50);
			page.elements.add(textElement);

			TemplateModel.TemplatePage.TextElement textElement2 = new TemplateModel.TemplatePage.TextElement(600,998, 600, 166, 3, 0f);
			TemplateModel.TextStyle style = new TemplateModel.TextStyle("最美的风景也许是高楼大厦，\n也许是奇花异草，在我心中永远绽放着\n如花般的你", 1, null, 0, "#453333", "#00000000", 32);
			style.lineSpacing = 0.3f;
			textElement2.textStyle = style;
			page.elements.add(textElement2);

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
			list.add(model);
		}

		{
            model = createPoster("COLLAGE_POSTER_9_"+(list.size()+1), "9张拼图."+(list.size()+1));
            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 9, 1);

            // The slots form a three-by-three grid of about 554 by 501 cells. They are listed
            // bottom row first, left to right, then the middle and top rows right to left.
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(23, 1585, 554, 502));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(623, 1586, 554, 501));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1226, 1586, 554, 501));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1226, 935, 554, 501));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(626, 937, 554, 501));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(24, 936, 554, 501));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1227, 320, 554, 501));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(623, 322, 554, 501));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(23, 318, 554, 501));

            page.elements.add(new TemplateModel.TemplatePage.ImageElement(0, 0, model.getWidth(), model.getHeight(), "1"));
			TemplateModel.TemplatePage.TextElement textElement2 = new TemplateModel.TemplatePage.TextElement(323,2274,1156, 52, 1, 0f);
			textElement2.textStyle = new TemplateModel.TextStyle("你那些恶作剧·我是故意中招的·因为想看见你的笑颜", 1, null, 0, "#5b4545", "#00000000", 50);
			page.elements.add(textElement2);

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
			list.add(model);
		}

		{
            model = createPoster("COLLAGE_POSTER_9_"+(list.size()+1), "9张拼图."+(list.size()+1));
            page = new TemplateModel.TemplatePage(model.id, String.valueOf(1), 0, model.width, model.height, 9, 1);

            page.elements.add(new TemplateModel.TemplatePage.ImageElement(75, 220, 386, 542, "1"));

            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(654, 345, 565, 448));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1235, 345, 565, 448));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(654, 824, 565, 448));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(1235, 824, 565, 448));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0, 1360, 506, 420));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(0, 1808, 506, 420));
            page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(517, 1360, 506, 420));
			page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(517, 1808, 506, 420));

			// Ninth slot at (73, 824), the cell left of the middle row, which starts at x = 654.
			// Otherwise the layout repeats the first eight-photo poster.
			page.elements.add(new TemplateModel.TemplatePage.PhotoSlot(73,824, 566, 448));

			// This date sits 10 units lower than in the first eight-photo poster (650 against
			// 640). Its style size is 100 instead of 90, with the same sizeMin of 44.
			TemplateModel.TemplatePage.DateElement date = new TemplateModel.TemplatePage.DateElement(87,650, 362, 100);
			date.lines = 1;
            date.picIndex = -1;
			date.format = "%mm%.%dd%";
            TemplateModel.TextStyle style = new TemplateModel.TextStyle("", 1, null, 1, "#000000", "#00000000", 100);
            style.sizeMin = 44f;
            date.textStyle = style;
            page.elements.add(date);
			TemplateModel.TemplatePage.TextElement textElement = new TemplateModel.TemplatePage.TextElement(1238,1585, 350, 70, 1, 0f);
			textElement.textStyle = new TemplateModel.TextStyle("最美的风景", 1, null, 0, "#5b4545", "#00000000", 50);
			page.elements.add(textElement);
            TemplateModel.TemplatePage.TextElement textElement2 = new TemplateModel.TemplatePage.TextElement(1100,1698,580, 106, 2, 0f);
            TemplateModel.TextStyle style2 = new TemplateModel.TextStyle("有些人会一直刻在记忆里的，即使忘记了他的声音，忘记了他的笑容...", 1, null, 0, "#453333", "#00000000", 32);
		    style2.lineSpacing = 0.3f;
            textElement2.textStyle = style2;
            page.elements.add(textElement2);

            model.pages.add(page);

            model.maxPages = model.pages.size();
            model.minPages = model.pages.size();
			list.add(model);
		}

		return list;
	}

	/**
	 * Builds a base poster with the same fields as createTemplate, except that image points at the
	 * asset cover from getCoverAssetPath. Each poster block fills the page and the page limits
	 * afterwards.
	 */
	private static TemplateModel createPoster(String id, String alias ){
	    TemplateModel model = null;
        model = new TemplateModel();
        model.id = id;
        model.mode = 1;
        model.templateVersion = 0;

        model.width = CANVAS_WIDTH;
        model.height = CANVAS_HEIGHT;

        model.minImages = 0;
        model.maxImages = 0;
        model.version = 1;
        // The asset cover path is derived from the id, so each poster id needs an asset folder of
        // the same name.
        model.image = getCoverAssetPath(id);
        model.name = alias;
        model.size = model.chooseSize = DEFAULT_PRINT_SIZE_ID;

        model.pages = new ArrayList<>();
        model.setProductType("pintu");

        return model;
    }

}
