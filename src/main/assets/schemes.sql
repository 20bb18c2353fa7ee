-- The catalogue that ships with the app: DatabaseHelper runs these statements, each ended by ";" at a line end.
-- A schema is HEIGHT rows of WIDTH symbols from the top row down, each row followed by CR LF ("|" below).
DROP TABLE IF EXISTS PATTERNS;
DROP TABLE IF EXISTS UNITS;
DROP TABLE IF EXISTS PHRASES;
CREATE TABLE PATTERNS (ID INTEGER PRIMARY KEY, NAME_ru TEXT, NAME_en TEXT, TYPE TEXT, WIDTH INTEGER, HEIGHT INTEGER,
 H_HEIGHT INTEGER, CK INTEGER, SCHEMA TEXT, PIC TEXT, DESCRIPTION TEXT, RECOMENDATIONS TEXT,
 STARTRAPX INTEGER, ENDRAPX INTEGER, STARTRAPY INTEGER, ENDRAPY INTEGER, READY INTEGER);
CREATE TABLE UNITS (CODE TEXT, TYPE TEXT, NCODE TEXT, odd_row_stitch TEXT, PIC TEXT,
 DESCRIPTION_ru TEXT, DESCRIPTION_en TEXT, SHORTDESC_ru TEXT, SHORTDESC_en TEXT,
 PREFIX_ru TEXT, PREFIX_en TEXT, WSREC_ru TEXT, WSREC_en TEXT);
CREATE TABLE PHRASES (KEY TEXT, PHRASE_ru TEXT, PHRASE_en TEXT);
INSERT INTO PATTERNS VALUES
(1, 'Резинка 2×2', 'Rib 2x2', 'простой', 8, 4, 1, 1, 'pkkppkkp|pkkppkkp|pkkppkkp|pkkppkkp|', 'patterns/rib.png',
 'Резинка 2×2 с кромочной изнаночной / 2x2 rib with a purl edge stitch', 'Повторять петли 4-7 / Repeat stitches 4-7', 1, 5, 0, 0, 1),
(2, 'Шахматка', 'Basketweave', 'прочее', 6, 6, 1, 1, 'pppkkk|pppkkk|pppkkk|kkkppp|kkkppp|kkkppp|', 'patterns/basketweave.png',
 'Квадраты 3×3 / 3x3 squares', 'Повторять ряды 1-6 / Repeat rows 1-6', 0, 0, 0, 0, 1),
(3, 'Коса', 'Simple Cable', 'аран', 8, 6, 1, 1, 'ppkkkkpp|ppffFFpp|ppkkkkpp|ppkkkkpp|ppkkkkpp|ppkkkkpp|', 'patterns/cable.png',
 'Коса 4 п. с перекрещиванием влево / 4-stitch left cross cable', 'Повторять ряды 1-6 / Repeat rows 1-6', 0, 0, 0, 0, 1),
(4, 'Стрелки', 'Lace Arrows', 'ажур', 7, 3, 2, 0, 'kkkkkkk|o/kkk\o|ko/k\ok|', 'patterns/arrows.png',
 'Показаны лицевые ряды / Right-side rows shown', 'Изнаночные ряды: все петли и накиды изнаночными / Wrong-side rows: purl all stitches and yarn overs', 0, 0, 0, 0, 1),
(5, 'Коса с дорожками', 'Cable and Eyelets', 'смешанный', 12, 4, 1, 1, 'pkkpkkkkpkkp|p/opkkkkpo\p|pkkpkkkkpkkp|p/opbbBBpo\p|', 'patterns/cable_eyelets.png',
 'Коса 4 п. вправо между ажурными дорожками / 4-stitch right cross cable between eyelet columns', 'Повторять ряды 1-4 / Repeat rows 1-4', 0, 0, 0, 0, 1),
(6, 'Ромбы (черновик)', 'Diamonds (draft)', 'простой', 4, 4, 1, 1, 'kppk|pkkp|pkkp|kppk|', 'patterns/diamonds.png',
 'Не готово / Not ready', '', 0, 0, 0, 0, 0);
UPDATE PATTERNS SET SCHEMA = replace(SCHEMA, '|', char(13) || char(10));
INSERT INTO UNITS VALUES
('k', 'normal', 'p', 'p', 'units/knit.png', 'Лицевая петля', 'Knit stitch', 'num лиц.', 'knum', '', '',
 'В изнаночных рядах — изнаночная', 'Purl it on wrong-side rows'),
('p', 'normal', 'k', 'k', 'units/purl.png', 'Изнаночная петля', 'Purl stitch', 'num изн.', 'pnum', '', '',
 'В изнаночных рядах — лицевая', 'Knit it on wrong-side rows'),
('o', 'normal', 'o', 'p', 'units/yo.png', 'Накид', 'Yarn over', 'накид', 'yo', 'name ×num', 'name ×num',
 'В изнаночных рядах накид провязать изнаночной', 'Purl the yarn over on wrong-side rows'),
('/', 'normal', 'q', 'p', 'units/k2tog.png', 'Две петли вместе лицевой, наклон вправо', 'Knit 2 together, leaning right',
 '2 вм. лиц.', 'k2tog', 'name ×num', 'name ×num', 'В изнаночных рядах — изнаночная', 'Purl it on wrong-side rows'),
('\', 'normal', 'd', 'p', 'units/ssk.png', 'Две петли вместе лицевой с протяжкой, наклон влево', 'Slip, slip, knit the 2 together, leaning left',
 '2 вм. лиц. влево', 'ssk', 'name ×num', 'name ×num', 'В изнаночных рядах — изнаночная', 'Purl it on wrong-side rows'),
('q', 'normal', '/', 'k', 'units/p2tog.png', 'Две петли вместе изнаночной', 'Purl 2 together',
 '2 вм. изн.', 'p2tog', 'name ×num', 'name ×num', NULL, NULL),
('d', 'normal', '\', 'k', 'units/ssp.png', 'Две петли вместе изнаночной за задние стенки', 'Purl 2 together through the back loops',
 '2 вм. изн. за задн. ст.', 'p2tog tbl', 'name ×num', 'name ×num', NULL, NULL),
('F', 'front1', 'b', 'p', 'units/cable_front1.png', 'Петля косы: снять на вспомогательную спицу перед работой, затем провязать лицевой',
 'Cable stitch: slip to a cable needle held in front, knit it afterwards', 'num лиц.', 'knum', '', '', NULL, NULL),
('f', 'back2', 'B', 'p', 'units/cable_back2.png', 'Петля косы: провязать лицевой, пока петли перекрещивания ждут перед работой',
 'Cable stitch: knit it while the crossing stitches wait in front', 'num лиц.', 'knum', '', '', NULL, NULL),
('B', 'back1', 'f', 'p', 'units/cable_back1.png', 'Петля косы: снять на вспомогательную спицу за работой, затем провязать лицевой',
 'Cable stitch: slip to a cable needle held at the back, knit it afterwards', 'num лиц.', 'knum', '', '', NULL, NULL),
('b', 'front2', 'F', 'p', 'units/cable_front2.png', 'Петля косы: провязать лицевой, пока петли перекрещивания ждут за работой',
 'Cable stitch: knit it while the crossing stitches wait at the back', 'num лиц.', 'knum', '', '', NULL, NULL);
INSERT INTO PHRASES VALUES
('move_aran_front1', '(num п. на всп. спицу перед работой,', '(num sts to cn in front,'),
('move_aran_back1', '(num п. на всп. спицу за работой,', '(num sts to cn in back,'),
('aran_end', ', с всп. спицы:_help_)', ', from cn:_help_)'),
('move_aran_front1_long', 'Перекрещивание: снять num п. на вспомогательную спицу перед работой, провязать',
 'Cable: slip num stitches to a cable needle, hold it in front of the work, work'),
('move_aran_back1_long', 'Перекрещивание: снять num п. на вспомогательную спицу за работой, провязать',
 'Cable: slip num stitches to a cable needle, hold it at the back of the work, work'),
('aran_end_long', ', затем провязать петли со вспомогательной спицы:_help_.', ', then work the stitches from the cable needle:_help_.');
