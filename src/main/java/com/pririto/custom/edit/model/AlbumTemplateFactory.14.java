package com.pririto.custom.edit.model;

import com.pririto.custom.edit.model.TemplateModel.TemplatePage;

/**
 * 模板工厂
 */

public class AlbumTemplateFactory {

    public static final int TEMPLATE_CODE = 3366;
      /**
       * Builds the "致青春" photo-book template for one of four page counts: 20, 26, 32 or 40. Pages
       * are appended in reading order, and the build stops early at the matching size. Any other
       * size throws before anything is created.
       */
      private static TemplateModel buildTemplate3(int size) throws Exception {
          // Every case that does not throw overwrites this value, so it is never used as the name
          // on its own.
          String templateName = "toyouth";

          switch (size) {
              case 40:
                  templateName = "toyouth_40";
                  break;
              case 32:
                  templateName = "toyouth_32";
                  break;
              case 26:
                  templateName = "toyouth_26";
                  break;
              case 20:
                  templateName = "toyouth";
                  break;
              default:
                  // Sizes between the listed ones (such as 24) are rejected too. Callers must pass
                  // one of the four exact values.
                  throw new Exception("页数不正确!");
          }

          // Every page below takes its width and height from this template, so all pages share one
          // canvas size.
          TemplateModel template = createTemplate(templateName, "致青春");
          // 封底页最后才加入，页序号在确定页数后设置
          TemplatePage backCoverPage = new TemplatePage(template.templateId, template.templateId + "_back_cover", 0, template.width, template.height, 0, -1);
          backCoverPage.elements.add(new TemplatePage.ImageElement(0, 0, backCoverPage.width, backCoverPage.height, "cover_back"));
          // This back cover is built now but appended only at the end. It is built a second time
          // there, after pageIndex has been set to the final size.
          backCoverPage.build();
          TemplatePage tempPage;

          // 第1页封面正面
          tempPage = new TemplatePage(template.templateId, template.templateId + "_1", template.width, template.height, 1);
          tempPage.elements.add(new TemplatePage.ImageElement(0, 0, template.width, template.height, "cover_front"));
          template.pages.add(tempPage.build());

          //第2页
          tempPage = new TemplatePage(template.templateId, template.templateId + "_2", template.width, template.height, 2);
          tempPage.elements.add(new TemplatePage.PhotoSlot(0, 0, template.width, template.height));
          // A small image "1" sits over the lower right of the full-page slot. Page 31 repeats
          // this pair exactly.
          tempPage.elements.add(new TemplatePage.ImageElement(988, 2051, 1319, 788, "1"));
          template.pages.add(tempPage.build());
          //第3页
          tempPage = new TemplatePage(template.templateId, template.templateId + "_3", template.width, template.height, 3);
          TemplatePage.GradientElement gn = new TemplatePage.GradientElement(0, 0, tempPage.width, tempPage.height);
          // The gradient's start and end points reach beyond the element's own rectangle, which
          // begins at 0,0.
          gn.setGradient(-444.0f,0, 2924.0f, 3366.0f, "#cccccc", "#ffffff");
          tempPage.elements.add(gn);

          // Each oval clip repeats its slot's rectangle, so the photo shows as a circle inside a
          // 798 by 798 square. If a slot is moved or resized, change its oval to match.
          TemplatePage.PhotoSlot slot = new TemplatePage.PhotoSlot(312, 870, 798, 798);
          slot.clipPath = new PathModel().oval(312, 870, 798, 798);
          tempPage.elements.add(slot);
          slot = new TemplatePage.PhotoSlot(1373, 1261, 798, 798);
          slot.clipPath = new PathModel().oval(1373, 1261, 798, 798);
          tempPage.elements.add(slot);
          slot = new TemplatePage.PhotoSlot(309, 1852, 798, 798);
          slot.clipPath = new PathModel().oval(309, 1852, 798, 798);
          tempPage.elements.add(slot);
          slot = new TemplatePage.PhotoSlot(1372, 2245, 798, 798);
          slot.clipPath = new PathModel().oval(1372, 2245, 798, 798);
          tempPage.elements.add(slot);

          // On this page the full-page image "2" comes after the four round slots, and the text
          // comes after the image. Keep this order when adding elements.
          tempPage.elements.add(new TemplatePage.ImageElement(0, 0, template.width, template.height, "2"));
            TemplatePage.TextElement textElement0 = new TemplatePage.TextElement(508, 563, 1536, 178,2,0);
            String text0 = "我们的友谊如花，越开就越芬芳；我们的友谊如光，越远就越辉煌。";
            textElement0.setText(text0, 0, null, 0, "#603811", 80f);
            tempPage.elements.add(textElement0);
          template.pages.add(tempPage.build());
          //第4页
          tempPage = new TemplatePage(template.templateId, template.templateId + "_4", template.width, template.height, 4);
          // The light blue band covers y 700 to 2438. The narrow block ends at x 352, just left of
          // the slot at 375. The slot spans y 1198 to 2200, so the caption at y 2248 sits just
          // below it.
          tempPage.elements.add(new TemplatePage.ColorBlockElement(0,700,template.width,1738,"#b1e1f5"));
          tempPage.elements.add(new TemplatePage.ColorBlockElement(242,1198,110,1001,"#ceb889"));
          tempPage.elements.add(new TemplatePage.ImageElement(720,880,1472, 140, "3_1"));
          tempPage.elements.add(new TemplatePage.PhotoSlot(375,1198,1847, 1002));
            TemplatePage.TextElement textElement1 = new TemplatePage.TextElement(375, 2248, 1846, 100,1,0);
            String text1 = "在我们相聚的日子里，有着最珍贵的情谊";
            textElement1.setText(text1, 1, null, 0, "#0b8591", 80f);
            tempPage.elements.add(textElement1);


          template.pages.add(tempPage.build());
          //第5页
          tempPage = new TemplatePage(template.templateId, template.templateId + "_5", template.width, template.height, 5);
          // Background image names mostly run one behind the page number (page 5 uses "4").
          // Repeated layouts reuse older names, so look each name up rather than working it out.
          tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "4"));
          // This slot uses the same rectangle as the blue band on page 4, at y 700 with height
          // 1738.
          tempPage.elements.add(new TemplatePage.PhotoSlot(0, 700, 2480, 1738));
          template.pages.add(tempPage.build());
          //第6页
          tempPage = new TemplatePage(template.templateId, template.templateId + "_6", template.width, template.height, 6);
            tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "5"));
            tempPage.elements.add(new TemplatePage.PhotoSlot(842,1582,1335, 1586));
          template.pages.add(tempPage.build());
          //第7页
            tempPage = new TemplatePage(template.templateId, template.templateId + "_7", template.width, template.height, 7);
            tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "6"));
            TemplatePage.TextElement textElement7 = new TemplatePage.TextElement(500, 780, 1710, 188,2,0);
            String text7 = "在浩瀚的书中我们悄悄长大，走过了懵懂的似水年华，青春仿佛那风中飞舞的落花。";
            textElement7.setText(text7, 0, null, 0, "#ffffff", 80f);
            tempPage.elements.add(textElement7);
            tempPage.elements.add(new TemplatePage.PhotoSlot(263, 1218,856, 588));
            tempPage.elements.add(new TemplatePage.PhotoSlot(1364,1219,856, 588));
            tempPage.elements.add(new TemplatePage.PhotoSlot(262,2124,856, 588));
            tempPage.elements.add(new TemplatePage.PhotoSlot(1364,2123,856, 588));

            template.pages.add(tempPage.build());
          //第8页
            tempPage = new TemplatePage(template.templateId, template.templateId + "_8", template.width, template.height, 8);
            tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "7"));
            // The slot and the text below share the angle -15.4. Change them together so they stay
            // parallel. Page 38 repeats this page.
            tempPage.elements.add(new TemplatePage.PhotoSlot(559,742,1334, 1706, -15.4f));
            TemplatePage.TextElement textElement8 = new TemplatePage.TextElement(1192, 2446, 980, 244,3,-15.4f);
            String text8 = "岁月把思念的影子，拖成修长而又曲折的色块，";
            String text8_1 = "但一句温馨的祝福，却牵系着彼此的心情。";
            textElement8.setText(text8+text8_1, 0, null, 0, "#a47c2f", 76f);
            tempPage.elements.add(textElement8);
            template.pages.add(tempPage.build());

          //第9页
            tempPage = new TemplatePage(template.templateId, template.templateId + "_9", template.width, template.height, 9);
            tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "8"));
            tempPage.elements.add(new TemplatePage.PhotoSlot(177, 1398, 1243, 1722));
            template.pages.add(tempPage.build());
          //第10页
            tempPage = new TemplatePage(template.templateId, template.templateId + "_10", template.width, template.height, 10);
            tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "9"));
            tempPage.elements.add(new TemplatePage.PhotoSlot(864,343,946, 1321));
            tempPage.elements.add(new TemplatePage.PhotoSlot(939,2244,1343, 864));
            template.pages.add(tempPage.build());
          //第11页
            tempPage = new TemplatePage(template.templateId, template.templateId + "_11", template.width, template.height, 11);
            tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "10"));
            tempPage.elements.add(new TemplatePage.PhotoSlot(412,665,846, 576));
            tempPage.elements.add(new TemplatePage.PhotoSlot(413,1555,846, 576));
            tempPage.elements.add(new TemplatePage.PhotoSlot(412,2439,846, 576));
            template.pages.add(tempPage.build());
          //第12页
            tempPage = new TemplatePage(template.templateId, template.templateId + "_12", template.width, template.height, 12);
            tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "11"));
            // Page 26 repeats this page's image, text and slots exactly. An edit here does not
            // carry over there.
            TemplatePage.TextElement textElement = new TemplatePage.TextElement(181, 517, 1734, 90,1,0);
            String text = "朋友是身边那份充实，是深夜长坐的那杯清茶。";
            textElement.setText(text, 0, null, 0, "#6d9760", 76f);
            tempPage.elements.add(textElement);
            tempPage.elements.add(new TemplatePage.PhotoSlot(312,719,791, 537));
            tempPage.elements.add(new TemplatePage.PhotoSlot(1369,719,788, 535));
            tempPage.elements.add(new TemplatePage.PhotoSlot(313,1535,788, 538));
            tempPage.elements.add(new TemplatePage.PhotoSlot(1368,1535,788, 537));

            template.pages.add(tempPage.build());
          //第13页
            tempPage = new TemplatePage(template.templateId, template.templateId + "_13", template.width, template.height, 13);
            tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "12"));
            tempPage.elements.add(new TemplatePage.PhotoSlot(211,1328,609, 416));
            tempPage.elements.add(new TemplatePage.PhotoSlot(1689,452,609, 416));
            template.pages.add(tempPage.build());
          //第14页
            tempPage = new TemplatePage(template.templateId, template.templateId + "_14", template.width, template.height, 14);
            // These tilted slots are added before the full-page image "13", unlike most pages. The
            // text is added after the image.
            tempPage.elements.add(new TemplatePage.PhotoSlot(54,1015,812, 532,-1.62f));
            tempPage.elements.add(new TemplatePage.PhotoSlot(918,816,568, 674,-8.9f));
            tempPage.elements.add(new TemplatePage.PhotoSlot(1563,651,584, 692,-36.46f));

            tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "13"));

            TemplatePage.TextElement textElement14 = new TemplatePage.TextElement(159, 2059, 1862, 138,1,0);
            String text14 = "岁月如海，友情如歌";
            textElement14.setText(text14, 0, "rzqpj", 0, "#17140f", 120f);
            tempPage.elements.add(textElement14);

            TemplatePage.TextElement textElement15 = new TemplatePage.TextElement(159, 2218, 1862, 225,2,0);
            String text15 = "友情是人最宝贵的财富，无论你走到哪，身处何方，都会有一段温馨的回忆伴随着你。";
            textElement15.setText(text15, 0, "rzqpj", 0, "#17140f", 100f);
            // Letter spacing is set on the style after setText, and setText is not given it.
            textElement15.style.letterSpacing = 0.04f;
            tempPage.elements.add(textElement15);

            template.pages.add(tempPage.build());
          //第15页
            tempPage = new TemplatePage(template.templateId, template.templateId + "_15", template.width, template.height, 15);
            tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "14"));
            tempPage.elements.add(new TemplatePage.PhotoSlot(352,156,584, 694,-14.76f));
            tempPage.elements.add(new TemplatePage.PhotoSlot(1410,1375,772, 528));
            // This small image at the top edge is added after the slots, so it comes last in the
            // list.
            tempPage.elements.add(new TemplatePage.ImageElement(441, 0, 121, 239, "14_1"));

            template.pages.add(tempPage.build());
          //第16页
            tempPage = new TemplatePage(template.templateId, template.templateId + "_16", template.width, template.height, 16);
            tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "15"));
            tempPage.elements.add(new TemplatePage.PhotoSlot(622,903,649, 744));
            tempPage.elements.add(new TemplatePage.PhotoSlot(1578,901,649, 744));

            tempPage.elements.add(new TemplatePage.PhotoSlot(1293,2033,904, 1037));
            template.pages.add(tempPage.build());
          //第17页
            tempPage = new TemplatePage(template.templateId, template.templateId + "_17", template.width, template.height, 17);
            tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "16"));
            tempPage.elements.add(new TemplatePage.PhotoSlot(541,372,812, 664));

            TemplatePage.TextElement textElement17 = new TemplatePage.TextElement(651, 1406, 795, 154,1,0);
            String text17 = "青春的思念";
            textElement17.setText(text17, 1, "rzqpj", 0, "#030000", 146f);
            tempPage.elements.add(textElement17);

            TemplatePage.TextElement textElement16 = new TemplatePage.TextElement(651, 1611, 794, 294,3,0);
            String text16 = "青春是一场运动，回不去了，但青春却留给我们最宝贵的友情。";
            textElement16.setText(text16, 0, "rzqpj", 0, "#030000", 80f);
            textElement16.style.letterSpacing = 0.04f;
            tempPage.elements.add(textElement16);

            tempPage.elements.add(new TemplatePage.PhotoSlot(438,2359,810, 663));

            template.pages.add(tempPage.build());
          //第18页
            tempPage = new TemplatePage(template.templateId, template.templateId + "_18",0, template.width, template.height, 1, 18);
            tempPage.elements.add(new TemplatePage.PhotoSlot(0,0,tempPage.width, tempPage.height));

            template.pages.add(tempPage.build());
          //第19页
            tempPage = new TemplatePage(template.templateId, template.templateId + "_19",0, template.width, template.height, 4, 19);
            tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "18"));
            tempPage.elements.add(new TemplatePage.PhotoSlot(263,621,854, 586));
            tempPage.elements.add(new TemplatePage.PhotoSlot(1364,621,854, 586));
            tempPage.elements.add(new TemplatePage.PhotoSlot(263,1526,854, 586));
            tempPage.elements.add(new TemplatePage.PhotoSlot(1364,1526,854, 586));
            template.pages.add(tempPage.build());
            // A 20-page book ends here: 19 content pages plus the back cover. The four closing
            // blocks share the same steps and must stay in step with each other.
            if (size == 20){
                // The back cover's page number equals the size, because exactly size - 1 pages
                // come before it. For example, 19 + 1 = 20.
                backCoverPage.pageIndex = 20;
                template.pages.add(backCoverPage.build());
                // Item count is the number of entries in the list, back cover included. For size
                // 20 it is 20.
                template.pageItemCount = template.pages.size();
                template.originalPageItemCount = template.pages.size();
                // The total is the sum of each page's own pageCount, so it need not equal the item
                // count.
                int totalPageNumber = 0;
                for (TemplatePage page: template.pages){
                    totalPageNumber += page.pageCount;
                }
                template.totalPageCount = totalPageNumber;
                // The original counts are copies taken at build time. Later edits can change the
                // current counts while these stay as they were.
                template.originalTotalPageCount = template.totalPageCount;
                return template;
            }

          //第20页
            tempPage = new TemplatePage(template.templateId, template.templateId + "_20",0, template.width, template.height, 1, 20);
            TemplatePage.TextElement textElement20 = new TemplatePage.TextElement(156, 304, 2102, 136,1,0);
            String text20 = "曾经的教师，像朋友一样帮助过我们";
            textElement20.setText(text20, 0, "rzqpj", 0, "#8ea56a", 120f);
            tempPage.elements.add(textElement20);

            tempPage.elements.add(new TemplatePage.PhotoSlot(0,569,2480, 2069));

            template.pages.add(tempPage.build());
          //第21页
            tempPage = new TemplatePage(template.templateId, template.templateId + "_21", template.width, template.height, 21);
            tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "20"));
            tempPage.elements.add(new TemplatePage.PhotoSlot(259,976,765, 524));
            tempPage.elements.add(new TemplatePage.PhotoSlot(1244,976,765, 524));
            tempPage.elements.add(new TemplatePage.PhotoSlot(259,1786,765, 524));
            tempPage.elements.add(new TemplatePage.PhotoSlot(1244,1786,765, 524));

            TemplatePage.TextElement textElement21 = new TemplatePage.TextElement(312, 2772, 1964, 124,1,0);
            String text21 = "Once the teachers, like a friend to help us";
            // The English line uses alignment value 2, where the Chinese pages use 0 or 1.
            textElement21.setText(text21, 2, "rzqpj", 0, "#8ea56a", 100f);
            tempPage.elements.add(textElement21);

            template.pages.add(tempPage.build());
          //第22页
            tempPage = new TemplatePage(template.templateId, template.templateId + "_22", template.width, template.height, 22);
            tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "21"));

            tempPage.elements.add(new TemplatePage.PhotoSlot(278,1655,668, 826,8f));
            tempPage.elements.add(new TemplatePage.PhotoSlot(1296,1590,774, 548,-4f));
            tempPage.elements.add(new TemplatePage.PhotoSlot(1119,2406,765, 524,6f));

            template.pages.add(tempPage.build());
          //第23页
            tempPage = new TemplatePage(template.templateId, template.templateId + "_23", template.width, template.height, 23);
            tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "22"));

            TemplatePage.TextElement textElement22 = new TemplatePage.TextElement(416, 642, 1259, 272,3,-3.1f);
            String text22 = "青春的我们，总会充满奔放的热情，如夏日牡丹怒放，";
            String text22_1 = "总会充满爱的怜惜，如秋日菊花的高雅，总会充满一切生的希望。";
            textElement22.setText(text22+text22_1, 0, null, 0, "#ffffff", 80f);
            textElement22.style.letterSpacing = 0.04f;
            tempPage.elements.add(textElement22);

            tempPage.elements.add(new TemplatePage.PhotoSlot(396,1449,1304, 1558,7.84f));

            template.pages.add(tempPage.build());
          //第24页
            tempPage = new TemplatePage(template.templateId, template.templateId + "_24", template.width, template.height, 24);
            tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "23"));

            TemplatePage.TextElement textElement23 = new TemplatePage.TextElement(280, 860, 1514, 176,2,0);
            String text23 = "几年的同窗，我们结下了深厚的友谊，愿心灵间的交流，直到永远。";
            textElement23.setText(text23, 0, null, 0, "#000000", 70f);
            tempPage.elements.add(textElement23);

            tempPage.elements.add(new TemplatePage.PhotoSlot(348,1193,728, 528));
            tempPage.elements.add(new TemplatePage.PhotoSlot(1425,1304,744, 536));
            tempPage.elements.add(new TemplatePage.PhotoSlot(1024,2154,728, 526));

            template.pages.add(tempPage.build());
          //第25页
            tempPage = new TemplatePage(template.templateId, template.templateId + "_25", template.width, template.height, 25);
            tempPage.elements.add(new TemplatePage.PhotoSlot(0,0,tempPage.width, tempPage.height));

            template.pages.add(tempPage.build());
            // A 26-page book ends here: pages 1 to 25 plus the back cover at page 26.
            if (size == 26){
                backCoverPage.pageIndex = 26;
                template.pages.add(backCoverPage.build());
                template.pageItemCount = template.pages.size();
                template.originalPageItemCount = template.pages.size();
                int totalPageNumber = 0;
                for (TemplatePage page: template.pages){
                    totalPageNumber += page.pageCount;
                }
                template.totalPageCount = totalPageNumber;
                template.originalTotalPageCount = template.totalPageCount;
                return template;
            }
          //第26页
          tempPage = new TemplatePage(template.templateId, template.templateId + "_26", template.width, template.height, 26);
          // This is the same as page 12, including image "11" and the text. Only the id and page
          // number differ.
          tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "11"));
          TemplatePage.TextElement textElement5 = new TemplatePage.TextElement(181, 517, 1734, 90,1,0);
          String text5 = "朋友是身边那份充实，是深夜长坐的那杯清茶。";
          textElement5.setText(text5, 0, null, 0, "#6d9760", 76f);
          tempPage.elements.add(textElement5);
          tempPage.elements.add(new TemplatePage.PhotoSlot(312,719,791, 537));
          tempPage.elements.add(new TemplatePage.PhotoSlot(1369,719,788, 535));
          tempPage.elements.add(new TemplatePage.PhotoSlot(313,1535,788, 538));
          tempPage.elements.add(new TemplatePage.PhotoSlot(1368,1535,788, 537));

          template.pages.add(tempPage.build());
          //第27页
          tempPage = new TemplatePage(template.templateId, template.templateId + "_27", template.width, template.height, 27);
          // This is the same layout as page 13, reusing image "12".
          tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "12"));
          tempPage.elements.add(new TemplatePage.PhotoSlot(211,1328,609, 416));
          tempPage.elements.add(new TemplatePage.PhotoSlot(1689,452,609, 416));
          template.pages.add(tempPage.build());
          //第28页
          tempPage = new TemplatePage(template.templateId, template.templateId + "_28", template.width, template.height, 28);
          tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "27"));
          tempPage.elements.add(new TemplatePage.PhotoSlot(233,344,1100, 1652));
          tempPage.elements.add(new TemplatePage.PhotoSlot(808,2207,1052, 694));

          template.pages.add(tempPage.build());
          //第29页
          tempPage = new TemplatePage(template.templateId, template.templateId + "_29", template.width, template.height, 29);
          tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "28"));
          tempPage.elements.add(new TemplatePage.PhotoSlot(252,260,1554, 1034));
          tempPage.elements.add(new TemplatePage.PhotoSlot(306,1585,1014, 1208));
          tempPage.elements.add(new TemplatePage.PhotoSlot(1508,1546,696, 1050));
          TemplatePage.TextElement textElement29 = new TemplatePage.TextElement(400, 2875, 1780, 208,2,0);
          // The explicit "\n" forces the line break, separate from any wrapping the element does.
          String text29 = "我们怀着满腔的热忱，带着久别重逢的渴望，\n在这个让人无比期盼的日子，欢聚一堂！";
          textElement29.setText(text29, 1, null, 0, "#523011", 88f);

          tempPage.elements.add(textElement29);

          template.pages.add(tempPage.build());
          //第30页
          tempPage = new TemplatePage(template.templateId, template.templateId + "_30", template.width, template.height, 30);
          tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "29"));
          TemplatePage.TextElement textElement30 = new TemplatePage.TextElement(330, 886, 1526, 182,2,0);
          String text30 = "因为青春，我们用力深呼吸，用力做梦；因为青春，我们约定制造共同的回忆";
          textElement30.setText(text30, 0, null, 0, "#603811", 88f);

          tempPage.elements.add(textElement30);
          tempPage.elements.add(new TemplatePage.PhotoSlot(310,1424,874, 486,5.2f));
          tempPage.elements.add(new TemplatePage.PhotoSlot(1322,1884,866, 606,4.9f));
          tempPage.elements.add(new TemplatePage.PhotoSlot(398,2310,780, 550,-5f));

          template.pages.add(tempPage.build());
          //第31页
          tempPage = new TemplatePage(template.templateId, template.templateId + "_31", template.width, template.height, 31);
          // This is a repeat of page 2: a full-page slot with image "1" over it.
          tempPage.elements.add(new TemplatePage.PhotoSlot(0, 0, template.width, template.height));
          tempPage.elements.add(new TemplatePage.ImageElement(988, 2051, 1319, 788, "1"));
          template.pages.add(tempPage.build());
          // A 32-page book ends here: pages 1 to 31 plus the back cover at page 32.
          if (size == 32){
            backCoverPage.pageIndex = 32;
            template.pages.add(backCoverPage.build());
            template.pageItemCount = template.pages.size();
            template.originalPageItemCount = template.pages.size();
            int totalPageNumber = 0;
            for (TemplatePage page: template.pages){
              totalPageNumber += page.pageCount;
            }
            template.totalPageCount = totalPageNumber;
            template.originalTotalPageCount = template.totalPageCount;
            return template;
          }
          //第32页
          tempPage = new TemplatePage(template.templateId, template.templateId + "_32", template.width, template.height, 32);
          // This uses the same four-slot grid as page 19, with a different background image, "31".
          tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "31"));
          tempPage.elements.add(new TemplatePage.PhotoSlot(263,621,854, 586));
          tempPage.elements.add(new TemplatePage.PhotoSlot(1364,621,854, 586));
          tempPage.elements.add(new TemplatePage.PhotoSlot(263,1526,854, 586));
          tempPage.elements.add(new TemplatePage.PhotoSlot(1364,1526,854, 586));
          template.pages.add(tempPage.build());
          //第33页
          tempPage = new TemplatePage(template.templateId, template.templateId + "_33", template.width, template.height, 33);
          // This image covers only the upper right area, x 1436 to 2458 and y 0 to 1664, not the
          // whole page.
          tempPage.elements.add(new TemplatePage.ImageElement(1436,0,1022, 1664, "32"));
          TemplatePage.TextElement textElement33 = new TemplatePage.TextElement(217, 1236, 1228, 252,3,0);
          String text33 = "走过的光阴中，我们燃烧着激情，风华正茂，";
          String text33_1 = "每个人都有一颗诗意的心，浪漫的情怀，婉转而飘逸，轻盈着过往。";
          textElement33.setText(text33+text33_1, 0, null, 0, "#302921", 76f);
          tempPage.elements.add(textElement33);

          tempPage.elements.add(new TemplatePage.PhotoSlot(217,1522,2020, 1720));

          template.pages.add(tempPage.build());
          //第34页
          tempPage = new TemplatePage(template.templateId, template.templateId + "_34", template.width, template.height, 34);
          tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "33"));
          TemplatePage.TextElement textElement34 = new TemplatePage.TextElement(540, 1196, 1744, 176,2,0);
          String text34 = "青春校园，我们相遇相知。那青春的岁月让人怀念，我们情同兄弟姐妹，一起笑，一起哭。";
          textElement34.setText(text34, 0, null, 0, "#000000", 76f);
          tempPage.elements.add(textElement34);
          tempPage.elements.add(new TemplatePage.PhotoSlot(931,1502,1334, 1588));

          template.pages.add(tempPage.build());
          //第35页
          tempPage = new TemplatePage(template.templateId, template.templateId + "_35", 0, template.width, template.height, 4, 35);
          tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "34"));
          tempPage.elements.add(new TemplatePage.PhotoSlot(263,695,854, 586));
          tempPage.elements.add(new TemplatePage.PhotoSlot(1364,695,854, 586));
          tempPage.elements.add(new TemplatePage.PhotoSlot(263,1600,854, 586));
          tempPage.elements.add(new TemplatePage.PhotoSlot(1364,1600,854, 586));

          template.pages.add(tempPage.build());
          //第36页
          tempPage = new TemplatePage(template.templateId, template.templateId + "_36", template.width, template.height, 36);
          // This is the same as page 4, including the colour blocks, image "3_1" and caption.
          tempPage.elements.add(new TemplatePage.ColorBlockElement(0,700,template.width,1738,"#b1e1f5"));
          tempPage.elements.add(new TemplatePage.ColorBlockElement(242,1198,110,1001,"#ceb889"));
          tempPage.elements.add(new TemplatePage.ImageElement(720,880,1472, 140, "3_1"));
          tempPage.elements.add(new TemplatePage.PhotoSlot(375,1198,1847, 1002));
          TemplatePage.TextElement textElement21_1 = new TemplatePage.TextElement(375, 2248, 1846, 100,1,0);
          String text21_1 = "在我们相聚的日子里，有着最珍贵的情谊";
          textElement21_1.setText(text21_1, 1, null, 0, "#0b8591", 80f);
          tempPage.elements.add(textElement21_1);


          template.pages.add(tempPage.build());
          //第37页
          tempPage = new TemplatePage(template.templateId, template.templateId + "_37", template.width, template.height, 37);
          // This is the same as page 5: image "4" with the slot matching the band.
          tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "4"));
          tempPage.elements.add(new TemplatePage.PhotoSlot(0, 700, 2480, 1738));
          template.pages.add(tempPage.build());

          //第38页
          tempPage = new TemplatePage(template.templateId, template.templateId + "_38", template.width, template.height, 38);
          // This is the same as page 8, keeping the shared -15.4 angle for the slot and text.
          tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "7"));
          tempPage.elements.add(new TemplatePage.PhotoSlot(559,742,1334, 1706, -15.4f));
          TemplatePage.TextElement textElement38 = new TemplatePage.TextElement(1192, 2446, 980, 244,3,-15.4f);
          String text38 = "岁月把思念的影子，拖成修长而又曲折的色块，";
          String text38_1 = "但一句温馨的祝福，却牵系着彼此的心情。";
          textElement38.setText(text38+text38_1, 0, null, 0, "#a47c2f", 76f);
          tempPage.elements.add(textElement38);

          template.pages.add(tempPage.build());
          //第39页
          tempPage = new TemplatePage(template.templateId, template.templateId + "_39", template.width, template.height, 39);
          // The slots come before the full-page image "38", and the text is added after it. The
          // large slot covers y 0 to 2184, so the text at y 1956 overlaps its lower edge.
          tempPage.elements.add(new TemplatePage.PhotoSlot(0,0,2480, 2184));
          tempPage.elements.add(new TemplatePage.PhotoSlot(653,2508,766, 500));
          tempPage.elements.add(new TemplatePage.PhotoSlot(1494,2508,767, 504));
          tempPage.elements.add(new TemplatePage.ImageElement(0, 0, tempPage.width, tempPage.height, "38"));

          TemplatePage.TextElement textElement39 = new TemplatePage.TextElement(244, 1956, 1516, 288,3,0);
          String text39 = "在浩瀚书海中的我们长大啦，走过了懵懂的似水年华，青春仿佛那飞舞的落花，既美丽又短暂。";
          textElement39.setText(text39, 0, null, 0, "#2b2b2b", 76f);
          tempPage.elements.add(textElement39);

          template.pages.add(tempPage.build());
          // Only 40 can reach this point, because the switch admits four sizes and the other three
          // have already returned. This block closes the book with 39 pages plus the back cover.
          if (size == 40){
            backCoverPage.pageIndex = 40;
            template.pages.add(backCoverPage.build());
            template.pageItemCount = template.pages.size();
            template.originalPageItemCount = template.pages.size();
            int totalPageNumber = 0;
            for (TemplatePage page: template.pages){
              totalPageNumber += page.pageCount;
            }
            template.totalPageCount = totalPageNumber;
            template.originalTotalPageCount = template.totalPageCount;
          }

          // The template returned here is the 40-page one.
          return template;
      }

}
